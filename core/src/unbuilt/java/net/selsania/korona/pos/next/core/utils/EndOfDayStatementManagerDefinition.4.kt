/*
 * Supplies Koin with a definition function that builds an EndOfDayStatementManager, resolving its
 * PosNext and optional ActivePosProfileListener from the calling scope under the qualifier fixed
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
 * EndOfDayStatementManagerDefinition
 *
 * Definition for resolving the [EndOfDayStatementManager] with all dependencies.
 */
class EndOfDayStatementManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> EndOfDayStatementManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EndOfDayStatementManager {
        // Uses get, so construction fails with Koin's exception if PosNext is not bound under this
        // qualifier.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // An absent listener resolves to null rather than failing.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return EndOfDayStatementManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
