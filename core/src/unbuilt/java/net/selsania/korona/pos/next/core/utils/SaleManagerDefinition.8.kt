/*
 * Creates a SaleManager for Koin as a definition function, resolving its PosNext and optional
 * ActivePosProfileListener under the given qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [SaleManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class SaleManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> SaleManager {
  /**
   * A fresh manager is constructed per call; a missing PosNext makes get throw, a missing listener
   * becomes null.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): SaleManager {
    return SaleManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
  }
}
