/*
 * Creates a VoucherManager from a Koin scope, serving as a definition function with every lookup
 * bound to the constructor's qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [VoucherManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class VoucherManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> VoucherManager {
  /**
   * Each invocation makes a new manager; without a PosNext under the qualifier get throws, and an
   * absent listener is null.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): VoucherManager {
    return VoucherManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
  }
}
