/*
 * Builds an EndOfDayStatementManager for Koin, resolving its dependencies under the qualifier
 * stored at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [EndOfDayStatementManager] definition container class to get qualifier parameter within invoke method
 */
class EndOfDayStatementManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> EndOfDayStatementManager {

    /**
     * The signature matches Kotlin's function type with the scope as first argument, which is
     * interchangeable with Koin's receiver-style Definition, so an instance can be used wherever a
     * Definition is expected.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): EndOfDayStatementManager {

        return EndOfDayStatementManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
