/*
 * Wraps the PosNext bound under the given qualifier in a Koin scope into a new EntryManager, with
 * no listener lookup.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> EntryManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EntryManager {
        // Throws from scope.get if no PosNext is bound under that qualifier.
        return EntryManager(
            posNext = scope.get<PosNext>(qualifier = qualifier)
        )
    }
}
