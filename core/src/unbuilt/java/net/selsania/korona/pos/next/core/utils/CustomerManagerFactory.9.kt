/*
 * Resolves a CustomerManager's dependencies from the calling Koin scope and constructs it; PosNext
 * is mandatory and ActivePosProfileListener optional, each looked up under the qualifier fixed at
 * construction.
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
    override fun invoke(scope: Scope, params: ParametersHolder): CustomerManager {
        val posNext = scope.get<PosNext>(qualifier)
        // With no listener registered under this qualifier, the manager is built with null instead
        // of failing.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        return CustomerManager(posNext, listener)
    }
}
