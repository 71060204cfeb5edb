/*
 * Turns a Koin scope into a CustomerManager, acting as a definition function that looks up a
 * PosNext and an optional listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [CustomerManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class CustomerManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> CustomerManager {
  /**
   * If no PosNext resolves under the qualifier, get throws and no manager is made; getOrNull
   * instead lets the listener be absent.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): CustomerManager {
    return CustomerManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
  }
}
