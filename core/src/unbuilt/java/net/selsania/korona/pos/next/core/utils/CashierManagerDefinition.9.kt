/*
 * Creates a CashierManager from a Koin scope, acting as a definition function whose lookups all
 * use the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [CashierManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class CashierManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> CashierManager {
  /**
   * Each call builds a new manager; PosNext is mandatory, the ActivePosProfileListener optional,
   * and parameters go unused.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): CashierManager {
    return CashierManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
  }
}
