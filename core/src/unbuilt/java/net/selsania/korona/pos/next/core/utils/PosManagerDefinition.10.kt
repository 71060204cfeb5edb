/*
 * Builds a PosManager for Koin using the stored qualifier for both of its dependency lookups.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [PosManager] definition container class to get qualifier parameter within invoke method
 */
class PosManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> PosManager {

    override fun invoke(scope: Scope, params: ParametersHolder): PosManager {

        // With a null qualifier both lookups target unqualified definitions; posNext is required,
        // while the listener is passed as null when absent.
        return PosManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
