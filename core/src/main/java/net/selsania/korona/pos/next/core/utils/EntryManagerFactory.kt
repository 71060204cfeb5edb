/*
 * Supplies an EntryManager to Koin by fetching the PosNext registered under the given qualifier.
 * Unlike the other factories here, it passes no listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerFactory(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, EntryManager> {
    /**
     * Throws if no PosNext exists under the qualifier.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): EntryManager {
        return EntryManager(
            scope.get<PosNext>(qualifier = qualifier)
        )
    }
}
