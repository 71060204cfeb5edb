/*
 * Builds an AccountManager from a Koin scope, taking the PosNext client and, if one is registered,
 * the active POS profile listener, both looked up under a single qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AccountManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, AccountManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AccountManager {
        val client = scope.get<PosNext>(qualifier = qualifier)
        // getOrNull yields null when no listener is bound, so the manager is then built without
        // one.
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return AccountManager(
            client,
            activePosProfileListener
        )
    }

}
