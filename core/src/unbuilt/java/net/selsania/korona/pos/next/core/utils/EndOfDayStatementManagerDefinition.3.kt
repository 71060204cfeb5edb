/*
 * Resolves an EndOfDayStatementManager from Koin by combining the required PosNext with an
 * optional ActivePosProfileListener, both looked up under the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@JvmInline
value class EndOfDayStatementManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, EndOfDayStatementManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): EndOfDayStatementManager {
        // get throws when PosNext has no definition for this qualifier, while getOrNull yields
        // null, so construction still proceeds without a listener.
        return EndOfDayStatementManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
