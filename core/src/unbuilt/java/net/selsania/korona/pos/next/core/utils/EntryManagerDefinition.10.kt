/*
 * Supplies Koin with a factory that builds an EntryManager from the PosNext bound under the given
 * qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> EntryManager {
    /**
     * Resolves no listener and ignores parameters; get throws if no PosNext matches the qualifier.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): EntryManager {
        return EntryManager(
            scope.get<PosNext>(qualifier)
        )
    }
}
