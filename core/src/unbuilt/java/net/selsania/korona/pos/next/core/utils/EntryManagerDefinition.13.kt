/*
 * Builds an EntryManager for Koin, whose only dependency is PosNext, fetched from the calling
 * scope under the definition's qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, EntryManager> {
    override fun invoke(scope: Scope, it: ParametersHolder): EntryManager {
        // get throws if PosNext is not bound under this qualifier, so there is no null fallback
        // here.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        return EntryManager(
            posNext = posNext,
        )
    }
}
