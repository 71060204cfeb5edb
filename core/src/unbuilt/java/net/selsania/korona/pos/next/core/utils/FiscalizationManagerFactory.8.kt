/*
 * Builds a FiscalizationManager from a Koin scope, fetching PosNext and an optional
 * ActivePosProfileListener with the same qualifier, so both come from one qualified set of
 * bindings.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class FiscalizationManagerFactory(private val qualifier: Qualifier) :
  (Scope, ParametersHolder) -> FiscalizationManager {
  override fun invoke(scope: Scope, parameter: ParametersHolder): FiscalizationManager =
    FiscalizationManager(
      posNext = scope.get(PosNext::class, qualifier = qualifier),
      activePosProfileListener = scope.getOrNull(
        clazz = ActivePosProfileListener::class,
        qualifier = qualifier
      )
    )
}
