/*
 * Builds an EntryManager for Koin from a single dependency, the PosNext found in the invoking
 * scope under the configured qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
class EntryManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, EntryManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EntryManager {
        // Unlike most sibling definitions, no listener is looked up. Resolution fails outright if
        // the PosNext is not bound.
        return EntryManager(
            scope.get<PosNext>(qualifier = qualifier)
        )
    }
}
