/*
 * Koin definition that builds an AccountManager from a required PosNext and an optional
 * ActivePosProfileListener, both looked up in the calling scope under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AccountManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> AccountManager {
    /**
     * get fails resolution when no PosNext is bound, while getOrNull passes null for a missing
     * listener instead of failing.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = AccountManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
}
