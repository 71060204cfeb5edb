/*
 * Builds an AccountManager for Koin when called with a scope and parameter holder. It resolves
 * PosNext and an optional active POS profile listener from that scope, using the one qualifier
 * given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.jvm.functions.Function2
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AccountManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, AccountManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): AccountManager {
        // Koin's get throws when no PosNext is registered under this qualifier, so creation fails
        // here.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return AccountManager(
            posNext,
            activePosProfileListener,
        )
    }
}
