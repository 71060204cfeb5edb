/*
 * Builds an EntryManager whose only dependency is PosNext, resolved from the calling Koin scope
 * under the qualifier fixed at construction. No listener is looked up.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EntryManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> EntryManager {
    override fun invoke(scope: Scope, params: ParametersHolder): EntryManager {
        // A missing PosNext binding makes get throw, so creation fails outright. The params
        // argument goes unused.
        return EntryManager(
            posNext = scope.get(PosNext::class, qualifier)
        )
    }
}
