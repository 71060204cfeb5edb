/*
 * Definition function Koin invokes to build a PaymentManager from the scope's PosNext and optional
 * ActivePosProfileListener, each looked up under the constructor's qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * PaymentManagerDefinition
 *
 * Definition for resolving the [PaymentManager] with all dependencies.
 */
class PaymentManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> PaymentManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PaymentManager {
        // get throws when PosNext is missing for this qualifier, so the manager is never built.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // getOrNull gives null for an unbound listener.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return PaymentManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
