/*
 * Koin definition function that builds an EntryManager from the PosNext bound under the
 * constructor's qualifier; EntryManager takes no listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * EntryManagerDefinition
 *
 * Definition for resolving the [EntryManager] with all dependencies.
 */
class EntryManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> EntryManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EntryManager {
        // get throws if PosNext is not bound under this qualifier.
        val next = scope.get<PosNext>(qualifier = qualifier)

        return EntryManager(posNext = next)
    }
}
