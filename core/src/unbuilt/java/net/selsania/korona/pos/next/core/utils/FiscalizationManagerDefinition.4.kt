/*
 * Builds a FiscalizationManager when Koin calls this object as a (Scope, ParametersHolder)
 * definition, looking up every dependency under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * FiscalizationManagerDefinition
 *
 * Definition for resolving the [FiscalizationManager] with all dependencies.
 */
class FiscalizationManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> FiscalizationManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FiscalizationManager {
        // PosNext is mandatory: Koin's get throws if it is not bound for this qualifier.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // The profile listener is optional and becomes null when not bound.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return FiscalizationManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
