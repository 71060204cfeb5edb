/*
 * Creates the FiscalizationManager in a Koin definition, taking posNext and the active POS profile
 * listener from the scope with one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class FiscalizationManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> FiscalizationManager {
    /**
     * A missing posNext binding makes get throw; a missing listener only gives null through
     * getOrNull.
     */
    override fun invoke(single: Scope, it: ParametersHolder): FiscalizationManager = FiscalizationManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
