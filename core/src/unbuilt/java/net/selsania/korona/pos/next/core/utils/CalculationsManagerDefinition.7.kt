/*
 * Serves as a Koin definition function that builds a CalculationsManager, pulling both of its
 * dependencies from the given scope under the one qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CalculationsManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> CalculationsManager {

    /**
     * PosNext must be bound, or get throws; a missing listener only becomes null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CalculationsManager {
        return CalculationsManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
