/*
 * Builds an AccountManager from a Koin scope; the class itself is the (Scope, ParametersHolder)
 * definition function, and all lookups use the constructor's qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * AccountManagerDefinition
 *
 * Definition for resolving the [AccountManager] with all dependencies.
 */
class AccountManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> AccountManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AccountManager {
        // Required: Koin's get throws when nothing is bound under this qualifier, aborting
        // construction.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // Optional: getOrNull yields null if no listener is bound, and the manager receives that
        // null.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return AccountManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
