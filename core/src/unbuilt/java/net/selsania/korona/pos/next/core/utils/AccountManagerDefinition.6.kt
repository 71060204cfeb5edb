/*
 * Builds an AccountManager when Koin calls it, pulling a required PosNext and an optional
 * ActivePosProfileListener from the calling scope under one shared qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building an [AccountManager] with an optional profile listener.
 */
class AccountManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> AccountManager {

    /**
     * The parameters holder is never read, so values passed at injection time have no effect.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountManager {
        // get throws if PosNext is not registered under this qualifier, while a missing listener
        // is passed as null.
        return AccountManager(
            scope.get(PosNext::class, this.qualifier),
            scope.getOrNull(ActivePosProfileListener::class, this.qualifier)
        )
    }
}
