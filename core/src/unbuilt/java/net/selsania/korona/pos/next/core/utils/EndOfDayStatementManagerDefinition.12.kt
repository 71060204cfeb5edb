/*
 * Koin definition function that builds an EndOfDayStatementManager, resolving its dependencies
 * from the scope under the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EndOfDayStatementManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, EndOfDayStatementManager> {

    /**
     * A missing posNext makes get throw; a missing active-profile listener is passed on as null.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): EndOfDayStatementManager {
        return EndOfDayStatementManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier)
        )
    }

}
