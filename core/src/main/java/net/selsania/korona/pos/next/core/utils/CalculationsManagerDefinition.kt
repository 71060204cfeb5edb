/*
 * Builds a CalculationsManager for Koin, resolving both constructor arguments from the given scope
 * under the qualifier passed in at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
class CalculationsManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, CalculationsManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CalculationsManager {
        // PosNext is required, so get fails if none is bound under the qualifier. A missing
        // ActivePosProfileListener only becomes null. The parameters holder is never read.
        return CalculationsManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
