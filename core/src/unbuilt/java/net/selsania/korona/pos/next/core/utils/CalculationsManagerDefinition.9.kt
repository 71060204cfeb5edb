/*
 * Creates a CalculationsManager from a Koin scope, serving as a definition function that resolves
 * every dependency under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [CalculationsManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class CalculationsManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> CalculationsManager {
  /**
   * Ignores parameters; get fails if no PosNext is bound to the qualifier, whereas a missing
   * listener yields null.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): CalculationsManager {
    return CalculationsManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
  }
}
