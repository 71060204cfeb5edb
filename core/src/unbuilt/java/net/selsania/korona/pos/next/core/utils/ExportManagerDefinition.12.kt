/*
 * Koin definition function that builds an ExportManager, looking up its two dependencies in the
 * scope under a single stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ExportManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, ExportManager> {

    /**
     * posNext must be present or get throws; the listener falls back to null.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): ExportManager {
        return ExportManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier)
        )
    }

}
