/*
 * Supplies Koin with a factory that builds a PaymentManager from the PosNext and optional
 * ActivePosProfileListener bound under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PaymentManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> PaymentManager {
    /**
     * Lookups happen at invocation, so the bindings only need to exist in the scope when Koin
     * calls this, not when the definition object is created.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentManager {
        return PaymentManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
