/*
 * Builds a FiscalizationManager from Koin-provided dependencies each time it is invoked. PosNext
 * is required, and resolution fails without it; the active POS profile listener is optional. Both
 * lookups use the qualifier given at construction, so both dependencies must be registered under
 * it.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Factory for creating the fiscalization manager
 */
class FiscalizationManagerFactory(private val qualifier: Qualifier?) : (Scope, ParametersHolder) -> FiscalizationManager {
    override fun invoke(scope: Scope, params: ParametersHolder): FiscalizationManager {
        val pos: PosNext = scope.get(qualifier = qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier = qualifier)
        val manager = FiscalizationManager(pos, activePosProfileListener)

        return manager
    }
}
