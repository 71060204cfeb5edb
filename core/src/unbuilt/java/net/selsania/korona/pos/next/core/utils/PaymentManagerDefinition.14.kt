/*
 * Builds a PaymentManager for Koin from the invoking scope, resolving PosNext and an optional
 * active POS profile listener under the qualifier stored in this definition.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PaymentManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, PaymentManager> {
    override fun invoke(scope: Scope, it: ParametersHolder): PaymentManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // getOrNull lets the PaymentManager be created even when no profile listener is registered
        // for this qualifier; it then receives null.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return PaymentManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
