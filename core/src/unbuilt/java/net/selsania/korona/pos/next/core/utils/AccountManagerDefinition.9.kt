/*
 * Builds an AccountManager for Koin, resolving its dependencies from the scope with the qualifier
 * held by the instance, so one class can serve several qualified registrations.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [AccountManager] definition container class to get qualifier parameter within invoke method
 */
class AccountManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> AccountManager {

    override fun invoke(scope: Scope, params: ParametersHolder): AccountManager {

        // posNext must be registered under the qualifier or Koin's get throws; a missing listener
        // just becomes null.
        return AccountManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
