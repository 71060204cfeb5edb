/*
 * Builds a PaymentManager from a Koin scope, passing the PosNext bound under the stored qualifier
 * and the active profile listener if one exists.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PaymentManagerFactory(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, PaymentManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentManager {
        // getOrNull turns an unbound listener into a null argument instead of an error.
        return PaymentManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
