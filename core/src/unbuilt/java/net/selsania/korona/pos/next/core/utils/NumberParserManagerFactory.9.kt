/*
 * Builds a NumberParserManager from a Koin scope, resolving the required PosNext and an optional
 * ActivePosProfileListener through the qualifier stored in the factory.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class NumberParserManagerFactory(private val qualifier: Qualifier) :
  (Scope, ParametersHolder) -> NumberParserManager {
  override fun invoke(scope: Scope, parameter: ParametersHolder): NumberParserManager =
    NumberParserManager(
      posNext = scope.get(PosNext::class, qualifier = qualifier),
      activePosProfileListener = scope.getOrNull(
        clazz = ActivePosProfileListener::class,
        qualifier = qualifier
      )
    )
}
