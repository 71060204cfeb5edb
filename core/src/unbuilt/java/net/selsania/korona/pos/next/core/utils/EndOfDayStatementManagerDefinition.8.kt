/*
 * Creates an EndOfDayStatementManager for a Koin scope. PosNext is required and an
 * ActivePosProfileListener is optional, and both are looked up under the same qualifier passed in
 * at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of an EndOfDayStatementManager.
 */
class EndOfDayStatementManagerDefinition(
        private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> EndOfDayStatementManager) {
    /**
     * scope.get throws when PosNext has no binding under this qualifier, while getOrNull returns
     * null, so the listener may be absent.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): EndOfDayStatementManager {
        return EndOfDayStatementManager(
                posNext = scope.get<PosNext>(qualifier = qualifier),
                activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
