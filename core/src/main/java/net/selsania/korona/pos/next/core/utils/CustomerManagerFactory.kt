/*
 * Creates a CustomerManager inside a Koin scope, resolving PosNext and the active profile listener
 * with the same qualifier, so both must be registered under it to be found.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerFactory(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, CustomerManager> {
    /**
     * Koin's get fails if PosNext is missing, while a missing listener becomes null. The call
     * parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CustomerManager {
        return CustomerManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
