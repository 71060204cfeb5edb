/*
 * Produces a PosManager for Koin by resolving PosNext and, if registered, ActivePosProfileListener
 * under the qualifier given at construction. Incoming definition parameters go unused.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, PosManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PosManager {
    // A missing PosNext makes this call throw, so the whole definition fails.
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    // For example, with only PosNext bound, this yields null and the PosManager is built with a
    // null listener.
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    return PosManager(posNext = posNext, activePosProfileListener = activePosProfileListener)
  }
}
