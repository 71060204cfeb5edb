/*
 * Supplies Koin with a factory for CouponManager that pulls a mandatory PosNext and an optional
 * ActivePosProfileListener from the scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, CouponManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CouponManager {
    val next = scope.get<PosNext>(qualifier)
    // getOrNull turns an absent listener definition into null instead of an exception.
    return CouponManager(next, scope.getOrNull<ActivePosProfileListener>(qualifier))
  }
}
