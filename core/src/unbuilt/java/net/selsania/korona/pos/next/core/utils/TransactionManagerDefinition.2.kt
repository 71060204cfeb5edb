/*
 * Creates a TransactionManager from a Koin scope. PosNext is required, and two listeners,
 * ActivePosProfileListener and AutomaticPrintListener, are optional and looked up independently
 * under the same qualifier. Any combination of the two may therefore be null.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, TransactionManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TransactionManager {
    // Throws through Koin if PosNext is not bound, before either listener lookup runs.
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    // If no AutomaticPrintListener is bound, null is passed on and the TransactionManager is still
    // constructed.
    val automaticPrintListener: AutomaticPrintListener? =
      scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier, parameters = null)
    return TransactionManager(posNext = posNext, activePosProfileListener =
        activePosProfileListener, automaticPrintListener = automaticPrintListener)
  }
}
