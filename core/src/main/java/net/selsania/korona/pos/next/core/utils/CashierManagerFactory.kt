/*
 * Builds a CashierManager for a Koin definition, looking up each dependency in the given scope
 * under the one qualifier passed to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> CashierManager {
    /**
     * Koin's get throws when nothing matches the type and qualifier, while getOrNull returns null,
     * so only posNext must be registered.
     */
    override fun invoke(single: Scope, it: ParametersHolder): CashierManager = CashierManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
