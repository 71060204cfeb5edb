/*
 * Builds a FiscalizationManager from a Koin scope, resolving PosNext and an optional active
 * profile listener with the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class FiscalizationManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, FiscalizationManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FiscalizationManager {
        // A different qualifier yields a manager wired to a different PosNext registration; the
        // ParametersHolder is not consulted.
        return FiscalizationManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
