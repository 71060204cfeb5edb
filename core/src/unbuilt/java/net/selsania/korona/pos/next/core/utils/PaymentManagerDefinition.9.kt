/*
 * Creates a PaymentManager for a Koin scope. It looks up the required PosNext and an optional
 * ActivePosProfileListener under the qualifier held by this definition.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of a PaymentManager.
 */
class PaymentManagerDefinition(
        private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> PaymentManager) {
    /**
     * A missing PosNext makes scope.get throw and stops construction, whereas a missing listener
     * only yields null.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): PaymentManager {
        return PaymentManager(
                posNext = scope.get<PosNext>(qualifier = qualifier),
                activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
