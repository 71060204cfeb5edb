/*
 * Koin definition function that builds an AccountManager, looking up both of its constructor
 * arguments in the given scope under one shared qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class AccountManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, AccountManager> {

    /**
     * posNext must resolve or get throws; a missing active-profile listener just yields null.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): AccountManager {
        return AccountManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier)
        )
    }

}
