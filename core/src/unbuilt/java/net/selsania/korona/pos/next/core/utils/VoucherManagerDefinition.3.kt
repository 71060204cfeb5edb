/*
 * Constructs a VoucherManager for Koin using the scope passed in. PosNext must be bound under the
 * qualifier, while ActivePosProfileListener may be missing and is then passed as null.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VoucherManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, VoucherManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VoucherManager {
    // Koin's get throws for an unbound PosNext, which aborts creation of the VoucherManager.
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    // A fresh VoucherManager is constructed on every invocation of this definition.
    return VoucherManager(posNext = posNext, activePosProfileListener = activePosProfileListener)
  }
}
