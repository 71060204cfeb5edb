/*
 * Creates an AccountManager inside a Koin scope, requiring a PosNext and passing an
 * ActivePosProfileListener only if one is defined.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.AccountManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AccountManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, AccountManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AccountManager {
    // get throws when no PosNext is defined under this qualifier, so construction fails instead of
    // receiving null.
    val next = scope.get<PosNext>(qualifier)
    return AccountManager(next, scope.getOrNull<ActivePosProfileListener>(qualifier))
  }
}
