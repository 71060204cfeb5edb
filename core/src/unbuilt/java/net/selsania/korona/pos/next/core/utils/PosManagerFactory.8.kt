/*
 * Builds a PosManager from a Koin scope, resolving PosNext and an optional
 * ActivePosProfileListener with the qualifier passed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PosManagerFactory(private val qualifier: Qualifier) :
  (Scope, ParametersHolder) -> PosManager {
  override fun invoke(scope: Scope, parameter: ParametersHolder): PosManager =
    PosManager(
      posNext = scope.get(PosNext::class, qualifier = qualifier),
      activePosProfileListener = scope.getOrNull(
        clazz = ActivePosProfileListener::class,
        qualifier = qualifier
      )
    )
}
