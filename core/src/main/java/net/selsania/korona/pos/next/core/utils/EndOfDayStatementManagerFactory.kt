/*
 * Produces an EndOfDayStatementManager for Koin, taking the PosNext and, when one is registered,
 * the active profile listener from the calling scope under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerFactory(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, EndOfDayStatementManager> {
    /**
     * Lookup runs on each invocation, so whether Koin reuses the result depends on how this
     * factory is registered. ParametersHolder is unused.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): EndOfDayStatementManager {
        return EndOfDayStatementManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
