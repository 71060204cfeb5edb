/*
 * Builds an AccountManager inside a Koin scope. PosNext is a required dependency and
 * ActivePosProfileListener is optional, and both are looked up under the same qualifier. The
 * ParametersHolder that Koin hands in is never read.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Implements Function2 with Scope first, so an instance fits where Koin expects a Definition with
 * a Scope receiver.
 */
class AccountManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, AccountManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AccountManager {
    // Koin's get throws when no PosNext is bound under this qualifier, so a manager is never built
    // without one.
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    return AccountManager(posNext = posNext,
        activePosProfileListener = activePosProfileListener)
  }
}
