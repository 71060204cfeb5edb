/*
 * Wires a PaymentManager from a Koin scope. PosNext is mandatory, ActivePosProfileListener may be
 * absent, and both are looked up with the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PaymentManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, PaymentManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PaymentManager {
    // Koin throws here when PosNext is unbound for this qualifier, and nothing is caught.
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    // A null result simply leaves the PaymentManager without a profile listener.
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    return PaymentManager(posNext = posNext, activePosProfileListener = activePosProfileListener)
  }
}
