/*
 * Creates a FiscalizationManager for a Koin scope. invoke resolves PosNext, which must exist, and
 * an ActivePosProfileListener, which may be missing, using the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of a FiscalizationManager.
 */
class FiscalizationManagerDefinition(
        private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> FiscalizationManager) {
    /**
     * If PosNext is unbound, scope.get throws and construction never happens; an unbound listener
     * is passed as null.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): FiscalizationManager {
        return FiscalizationManager(
                posNext = scope.get<PosNext>(qualifier = qualifier),
                activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
