/*
 * Creates an AccountManager inside Koin, resolving both constructor arguments from the calling
 * scope with the qualifier held by this factory.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AccountManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> AccountManager {
    /**
     * posNext is required and fails resolution if absent; the active POS profile listener is
     * optional and becomes null when unregistered.
     */
    override fun invoke(single: Scope, it: ParametersHolder): AccountManager = AccountManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
