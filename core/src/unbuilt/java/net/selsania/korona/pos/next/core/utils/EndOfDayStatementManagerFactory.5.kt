/*
 * Builds an EndOfDayStatementManager from a Koin scope, resolving the PosNext client as required
 * and the active POS profile listener as optional, both under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, EndOfDayStatementManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): EndOfDayStatementManager {
        // A null qualifier means Koin's unqualified definitions are used for both lookups.
        val client = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return EndOfDayStatementManager(
            client,
            activePosProfileListener
        )
    }

}
