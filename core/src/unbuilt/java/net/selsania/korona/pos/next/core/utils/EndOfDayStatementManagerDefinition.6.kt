/*
 * Creates an EndOfDayStatementManager on each call, resolving the required PosNext and an optional
 * ActivePosProfileListener from the given scope under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building an [EndOfDayStatementManager] with an optional profile listener.
 */
class EndOfDayStatementManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> EndOfDayStatementManager {

    /**
     * Injection parameters are ignored, so the result depends only on what the scope holds.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): EndOfDayStatementManager {
        // With no listener registered under the qualifier the manager gets null for it, but a
        // missing PosNext makes get throw.
        return EndOfDayStatementManager(
            scope.get(PosNext::class, this.qualifier),
            scope.getOrNull(ActivePosProfileListener::class, this.qualifier)
        )
    }
}
