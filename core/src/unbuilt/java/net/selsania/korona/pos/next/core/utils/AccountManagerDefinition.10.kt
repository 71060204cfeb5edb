/*
 * Supplies Koin with a factory that builds an AccountManager from dependencies looked up under a
 * single qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AccountManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> AccountManager {
    /**
     * The parameters argument is unused; PosNext must be registered under the qualifier or get
     * throws, while a missing listener is passed as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountManager {
        return AccountManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
