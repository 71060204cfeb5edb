/*
 * Builds a PaymentManager from a Koin scope. The PosNext client is required and the active POS
 * profile listener is optional, both resolved under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PaymentManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, PaymentManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PaymentManager {
        val client = scope.get<PosNext>(qualifier = qualifier)
        // A missing listener yields null rather than an error, and the manager is built with that
        // null.
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return PaymentManager(
            client,
            activePosProfileListener
        )
    }

}
