/*
 * Creates an AccountManager for a Koin scope. invoke looks up PosNext and an optional
 * ActivePosProfileListener, both under the qualifier fixed at construction, and passes them to the
 * constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of an AccountManager.
 */
class AccountManagerDefinition(
        private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> AccountManager) {
    /**
     * If no PosNext is bound for this qualifier, scope.get throws and nothing is built; a missing
     * listener only becomes null.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): AccountManager {
        return AccountManager(
                posNext = scope.get<PosNext>(qualifier = qualifier),
                activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
