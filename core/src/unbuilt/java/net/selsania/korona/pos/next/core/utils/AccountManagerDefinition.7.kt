/*
 * Builds an AccountManager for a Koin scope, pulling its dependencies from that scope under one
 * shared qualifier passed in at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class AccountManagerDefinition(
    private val qualifier: Qualifier
): Function2<Scope, ParametersHolder, AccountManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AccountManager {
        // The posNext lookup throws if the scope has no matching definition, while a missing
        // profile listener just becomes null.
        return AccountManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
