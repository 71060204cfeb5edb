/*
 * Creates an EntryManager whose only dependency is the PosNext resolved from the Koin scope under
 * the given qualifier. A null qualifier selects the unqualified definition.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Factory for creating the entry manager
 */
class EntryManagerFactory(private val qualifier: Qualifier?) : (Scope, ParametersHolder) -> EntryManager {
    override fun invoke(scope: Scope, params: ParametersHolder): EntryManager {
        // This uses get rather than getOrNull, so a missing PosNext stops creation.
        val pos: PosNext = scope.get(qualifier = qualifier)
        val manager = EntryManager(pos)

        return manager
    }
}
