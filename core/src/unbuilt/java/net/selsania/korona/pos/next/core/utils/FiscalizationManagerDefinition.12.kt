/*
 * Koin definition function that builds a FiscalizationManager, resolving both constructor
 * arguments from the scope with the qualifier given to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class FiscalizationManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, FiscalizationManager> {

    /**
     * Resolution throws only for posNext; an absent active-profile listener becomes null.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): FiscalizationManager {
        return FiscalizationManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier)
        )
    }

}
