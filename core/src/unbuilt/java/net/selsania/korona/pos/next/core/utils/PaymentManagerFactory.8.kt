/*
 * Builds a PaymentManager from a Koin scope, taking PosNext and an optional
 * ActivePosProfileListener from bindings under the factory's single qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PaymentManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> PaymentManager {
    override fun invoke(scope: Scope, parameter: ParametersHolder): PaymentManager =
        PaymentManager(
            posNext = scope.get(PosNext::class, qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                clazz = ActivePosProfileListener::class,
                qualifier = qualifier
            )
        )
}
