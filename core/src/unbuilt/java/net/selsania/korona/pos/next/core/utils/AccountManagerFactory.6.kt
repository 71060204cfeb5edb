/*
 * Builds an AccountManager from a Koin scope, so an instance can be passed wherever Koin expects a
 * definition that takes a scope and parameters.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AccountManagerFactory(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, AccountManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountManager {
        // PosNext must be registered under the qualifier or get throws, while a listener that is
        // not registered just becomes null.
        return AccountManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
