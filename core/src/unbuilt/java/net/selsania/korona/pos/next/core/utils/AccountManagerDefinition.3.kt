/*
 * Builds an AccountManager from the Koin scope it is invoked with. PosNext is fetched with get,
 * which throws when no definition matches the qualifier. ActivePosProfileListener is fetched with
 * getOrNull, so it is passed as null when absent.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@JvmInline
value class AccountManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, AccountManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AccountManager {
        return AccountManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
