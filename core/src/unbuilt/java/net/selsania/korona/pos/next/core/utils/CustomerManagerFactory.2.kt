/*
 * Acts as the Koin definition for CustomerManager: the scope passed at resolution time provides
 * posNext and an optional profile listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> CustomerManager {
    /**
     * get demands a binding for posNext, whereas getOrNull lets the manager be built with a null
     * profile listener.
     */
    override fun invoke(single: Scope, it: ParametersHolder): CustomerManager = CustomerManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
