/*
 * Builds a PaymentManager inside a Koin scope from PosNext and an optional
 * ActivePosProfileListener, so its wiring can be registered per qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PaymentManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, PaymentManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): PaymentManager {
        // Koin throws if no PosNext is bound under this qualifier, which stops the manager from
        // being created.
        val pos = scope.get<PosNext>(qualifier = qualifier)
        return PaymentManager(pos, scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
    }
}
