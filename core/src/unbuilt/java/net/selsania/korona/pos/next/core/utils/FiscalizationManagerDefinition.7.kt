/*
 * Acts as a Koin definition for FiscalizationManager: invoked with a scope, it fetches posNext and
 * an optional profile listener under the qualifier stored at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Because the qualifier is a constructor argument, one class can serve several named
 * registrations.
 */
internal class FiscalizationManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, FiscalizationManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): FiscalizationManager {
        // A missing posNext aborts creation; a missing listener does not.
        return FiscalizationManager(
            posNext = scope.get(qualifier = qualifier) ,
            activePosProfileListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
