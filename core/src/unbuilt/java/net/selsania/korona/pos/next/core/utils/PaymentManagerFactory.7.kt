/*
 * Builds a PaymentManager from the calling Koin scope, supplying PosNext, which must be bound, and
 * an ActivePosProfileListener, which may be absent, both under the qualifier fixed at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PaymentManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> PaymentManager {
    
    /**
     * The ParametersHolder is ignored, so callers cannot vary the result per request.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): PaymentManager {
        // get throws if PosNext is not bound under the qualifier, whereas getOrNull hands
        // PaymentManager a null listener.
        return PaymentManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
