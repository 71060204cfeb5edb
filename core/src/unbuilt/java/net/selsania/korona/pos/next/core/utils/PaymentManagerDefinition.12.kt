/*
 * Builds a PaymentManager on each Koin invocation, taking PosNext and an ActivePosProfileListener,
 * which may be null, from the given scope under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.jvm.functions.Function2
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PaymentManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, PaymentManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentManager {
        // Koin's get fails with an exception here if PosNext is not registered under this
        // qualifier.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return PaymentManager(
            posNext,
            activePosProfileListener,
        )
    }
}
