/*
 * Builds a CashierManager when Koin resolves this definition: the PosNext lookup must succeed,
 * while the ActivePosProfileListener lookup may yield null.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier given at registration is reused for both lookups, so the dependencies must be
 * registered under the same one.
 */
class CashierManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, CashierManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CashierManager {
    val next = scope.get<PosNext>(qualifier)
    return CashierManager(next, scope.getOrNull<ActivePosProfileListener>(qualifier))
  }
}
