/*
 * Builds an EndOfDayStatementManager from the calling Koin scope, using a required PosNext and an
 * optional ActivePosProfileListener, both resolved under the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EndOfDayStatementManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> EndOfDayStatementManager {
    override fun invoke(scope: Scope, params: ParametersHolder): EndOfDayStatementManager {
        // get throws when no PosNext is bound under the qualifier. getOrNull yields null when the
        // listener is not bound under that same qualifier, even if it is bound under another one.
        return EndOfDayStatementManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
