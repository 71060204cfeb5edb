/*
 * Koin factory function creating a CustomerManager; both dependencies are looked up with the same
 * qualifier, so the PosNext and the listener must be registered under it.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> CustomerManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CustomerManager {
        // Only the listener is optional here; getOrNull yields null when none is bound.
        return CustomerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
