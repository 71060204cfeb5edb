/*
 * Creates an EndOfDayStatementManager from a Koin scope, supplying the PosNext bound under the
 * given qualifier and, when one is bound there, an ActivePosProfileListener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> EndOfDayStatementManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EndOfDayStatementManager {
        // A missing PosNext makes get throw, but a missing listener only yields null, so the
        // manager is still built without one.
        return EndOfDayStatementManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
