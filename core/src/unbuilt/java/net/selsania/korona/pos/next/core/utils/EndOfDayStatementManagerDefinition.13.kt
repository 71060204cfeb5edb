/*
 * Builds an EndOfDayStatementManager for Koin from the scope it is invoked with. It resolves
 * PosNext and the active POS profile listener under the qualifier supplied when the definition was
 * created.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, EndOfDayStatementManager> {
    override fun invoke(scope: Scope, it: ParametersHolder): EndOfDayStatementManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // The listener is optional: getOrNull gives null if none is bound, and that null is handed
        // straight to the manager.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return EndOfDayStatementManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
