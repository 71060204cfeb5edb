/*
 * Koin definition function that builds an EntryManager from posNext alone, looked up in the scope
 * under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EntryManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, EntryManager> {

    /**
     * get throws rather than returning null if nothing matches, so creation fails.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): EntryManager {
        return EntryManager(
            posNext = p1.get(qualifier = qualifier)
        )
    }

}
