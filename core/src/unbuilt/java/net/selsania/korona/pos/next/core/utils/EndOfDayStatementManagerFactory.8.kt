/*
 * Builds an EndOfDayStatementManager from a Koin scope, resolving PosNext and an optional
 * ActivePosProfileListener with the qualifier fixed when the factory is created.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EndOfDayStatementManagerFactory(private val qualifier: Qualifier) :
  (Scope, ParametersHolder) -> EndOfDayStatementManager {
  override fun invoke(scope: Scope, parameter: ParametersHolder): EndOfDayStatementManager =
    EndOfDayStatementManager(
      posNext = scope.get(PosNext::class, qualifier = qualifier),
      activePosProfileListener = scope.getOrNull(
        clazz = ActivePosProfileListener::class,
        qualifier = qualifier
      )
    )
}
