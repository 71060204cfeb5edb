/*
 * Builds a FiscalizationManager for Koin; the stored qualifier is applied to both lookups so that
 * dependencies come from the same qualified set.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [FiscalizationManager] definition container class to get qualifier parameter within invoke method
 */
class FiscalizationManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> FiscalizationManager {

    override fun invoke(scope: Scope, params: ParametersHolder): FiscalizationManager {

        // Types for get and getOrNull are inferred from the constructor parameters; posNext is
        // mandatory, the listener may be null.
        return FiscalizationManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
