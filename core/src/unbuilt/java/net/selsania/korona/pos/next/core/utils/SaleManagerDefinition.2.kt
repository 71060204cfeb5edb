package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition for SaleManager. PosNext and the listener are both looked up under this
 * qualifier, so they must be bound under it.
 */
class SaleManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, SaleManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SaleManager {
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    // This listener is optional: getOrNull yields null when unbound, while the get above fails
    // resolution.
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    return SaleManager(posNext = posNext, activePosProfileListener = activePosProfileListener)
  }
}
