/*
 * Builds an AccountManager for Koin: invoke takes PosNext and an optional ActivePosProfileListener
 * from the given scope, both looked up under the qualifier stored at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Implementing Function2<Scope, ParametersHolder, AccountManager> gives this class the shape of a
 * Koin definition lambda, so an instance can be registered in place of one.
 */
class AccountManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, AccountManager> {
    override fun invoke(
        scope: Scope,
        it: ParametersHolder,
    ): AccountManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // getOrNull returns null when no listener is bound under the qualifier, and the manager is
        // then built without one instead of failing.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return AccountManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
