/*
 * Builds a PaymentManager from the scope it is called in, requiring PosNext and taking an
 * ActivePosProfileListener only if one is registered, both under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building a [PaymentManager] with an optional profile listener.
 */
class PaymentManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> PaymentManager {

    /**
     * The ParametersHolder is ignored, so callers cannot pass construction arguments through it.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentManager {
        // scope.get throws on a missing PosNext, whereas getOrNull hands the constructor null.
        return PaymentManager(
            scope.get(PosNext::class, this.qualifier),
            scope.getOrNull(ActivePosProfileListener::class, this.qualifier)
        )
    }
}
