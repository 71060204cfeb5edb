/*
 * Gives Koin a function that creates an EndOfDayStatementManager, resolving everything from the
 * calling scope with the qualifier given to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EndOfDayStatementManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, EndOfDayStatementManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): EndOfDayStatementManager {
        // Arguments are evaluated in order, so posNext is resolved first; if that lookup throws,
        // the optional profile listener is never queried.
        return EndOfDayStatementManager(
            posNext = scope.get(qualifier = qualifier) ,
            activePosProfileListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
