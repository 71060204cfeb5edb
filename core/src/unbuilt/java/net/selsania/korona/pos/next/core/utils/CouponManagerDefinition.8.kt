/*
 * Supplies Koin with a factory function for CouponManager, resolving both constructor arguments
 * from the scope under a single qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [CouponManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class CouponManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> CouponManager {
  /**
   * Both lookups share the qualifier, so the listener must be bound under it too or null is
   * passed; parameters are unused.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): CouponManager {
    return CouponManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
  }
}
