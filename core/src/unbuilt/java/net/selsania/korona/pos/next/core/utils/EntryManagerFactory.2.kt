/*
 * Serves as a Koin definition that builds an EntryManager from the scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> EntryManager {
    /**
     * Only posNext is looked up, using get, so resolution fails unless it is bound under the
     * qualifier.
     */
    override fun invoke(single: Scope, it: ParametersHolder): EntryManager = EntryManager(
        posNext = single.get(qualifier = qualifier),
    )
}
