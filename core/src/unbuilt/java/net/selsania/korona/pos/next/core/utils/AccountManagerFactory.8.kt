/*
 * Builds an AccountManager from a Koin scope, looking up its PosNext and optional
 * ActivePosProfileListener under the single qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class AccountManagerFactory(private val qualifier: Qualifier) :
  (Scope, ParametersHolder) -> AccountManager {
  override fun invoke(scope: Scope, parameter: ParametersHolder): AccountManager =
    AccountManager(
      posNext = scope.get(PosNext::class, qualifier = qualifier),
      activePosProfileListener = scope.getOrNull(
        clazz = ActivePosProfileListener::class,
        qualifier = qualifier
      )
    )
}
