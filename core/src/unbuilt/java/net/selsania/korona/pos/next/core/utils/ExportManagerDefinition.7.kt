/*
 * Resolves an ExportManager's dependencies from the scope it is invoked in, using one qualifier so
 * posNext and the listener come from the same named registration.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ExportManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, ExportManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ExportManager {
        // The profile listener is optional; null is passed when none is registered.
        return ExportManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
