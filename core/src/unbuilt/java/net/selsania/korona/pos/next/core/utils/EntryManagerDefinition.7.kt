/*
 * Creates an EntryManager from a Koin scope; as a Function2 of Scope and parameters, it fits where
 * Koin expects a definition lambda.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EntryManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, EntryManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): EntryManager {
        // Only posNext is resolved, and it must be present.
        return EntryManager(
            posNext = scope.get(qualifier = qualifier)
        )
    }
}
