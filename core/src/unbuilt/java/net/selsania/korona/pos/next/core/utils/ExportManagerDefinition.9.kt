/*
 * Builds an ExportManager for Koin, resolving posNext and the optional active profile listener
 * under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [ExportManager] definition container class to get qualifier parameter within invoke method
 */
class ExportManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> ExportManager {

    override fun invoke(scope: Scope, params: ParametersHolder): ExportManager {

        // The listener uses getOrNull, so an ExportManager can be built in a scope where no
        // listener of that type carries the qualifier.
        return ExportManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
