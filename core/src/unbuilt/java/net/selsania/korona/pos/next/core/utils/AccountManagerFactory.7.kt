/*
 * Builds an AccountManager from the calling Koin scope by looking up a required PosNext and an
 * optional ActivePosProfileListener, both under the one qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class AccountManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> AccountManager {
    override fun invoke(scope: Scope, params: ParametersHolder): AccountManager {
        // If no PosNext is bound under the qualifier, get throws, while an absent listener is
        // passed on as null. The Koin params argument is never read.
        return AccountManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
