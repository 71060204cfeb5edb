/*
 * Builds a TransactionManager from a Koin scope, resolving a required PosNext plus two optional
 * listeners, one for active profiles and one for automatic printing.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [TransactionManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class TransactionManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> TransactionManager {
  /**
   * Every lookup uses the same qualifier; each absent listener is passed as null on its own, and
   * parameters are ignored.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): TransactionManager {
    return TransactionManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier),
      scope.getOrNull<AutomaticPrintListener>(qualifier)
    )
  }
}
