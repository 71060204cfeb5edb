/*
 * Builds an EntryManager for Koin from the scope, with posNext as its only dependency.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [EntryManager] definition container class to get qualifier parameter within invoke method
 */
class EntryManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> EntryManager {

    override fun invoke(scope: Scope, params: ParametersHolder): EntryManager {

        // posNext is resolved under the stored qualifier; a null qualifier picks the unqualified
        // definition, and get throws if no match exists.
        return EntryManager(
            posNext = scope.get(qualifier = qualifier),
        )
    }

}
