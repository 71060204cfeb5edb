/*
 * Builds a PaymentManager from a Koin scope. PosNext is resolved strictly and
 * ActivePosProfileListener leniently, both with the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@JvmInline
value class PaymentManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, PaymentManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PaymentManager {
        // PosNext is evaluated first, so if it is absent the exception comes before the listener
        // lookup runs.
        return PaymentManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
