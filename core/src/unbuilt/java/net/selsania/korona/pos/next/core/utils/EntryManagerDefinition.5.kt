/*
 * Koin definition that builds an EntryManager from the PosNext bound in the resolving scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> EntryManager {
    /**
     * Resolution throws if no PosNext exists under the stored qualifier.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = EntryManager(
        scope.get<PosNext>(qualifier)
    )
}
