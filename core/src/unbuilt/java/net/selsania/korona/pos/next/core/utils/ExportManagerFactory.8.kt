/*
 * Builds an ExportManager from a Koin scope, resolving PosNext and an optional
 * ActivePosProfileListener under the one qualifier held by the factory.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ExportManagerFactory(private val qualifier: Qualifier) :
  (Scope, ParametersHolder) -> ExportManager {
  override fun invoke(scope: Scope, parameter: ParametersHolder): ExportManager =
    ExportManager(
      posNext = scope.get(PosNext::class, qualifier = qualifier),
      activePosProfileListener = scope.getOrNull(
        clazz = ActivePosProfileListener::class,
        qualifier = qualifier
      )
    )
}
