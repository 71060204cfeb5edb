/*
 * Factory used by Koin to construct a FiscalizationManager; it requires a PosNext in the scope and
 * adds an ActivePosProfileListener only if one is registered.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class FiscalizationManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, FiscalizationManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FiscalizationManager {
    // Uses the same qualifier as the listener lookup below; a missing PosNext throws.
    val next = scope.get<PosNext>(qualifier)
    return FiscalizationManager(next, scope.getOrNull<ActivePosProfileListener>(qualifier))
  }
}
