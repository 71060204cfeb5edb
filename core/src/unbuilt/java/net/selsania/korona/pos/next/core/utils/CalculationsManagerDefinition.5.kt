/*
 * Acts as a Koin definition for CalculationsManager, building one per invoke from the calling
 * scope under the qualifier stored at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, CalculationsManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CalculationsManager {
        // PosNext must be bound, since get throws otherwise, but a missing
        // ActivePosProfileListener only yields null.
        return CalculationsManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
