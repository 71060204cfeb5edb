/*
 * Creates an EntryManager for a Koin scope from the PosNext bound under the qualifier given at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of an EntryManager.
 */
class EntryManagerDefinition(
    private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> EntryManager) {
    /**
     * A missing PosNext binding makes scope.get throw, so no EntryManager is returned.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): EntryManager {
        return EntryManager(
            posNext = scope.get<PosNext>(qualifier = qualifier)
        )
    }
}
