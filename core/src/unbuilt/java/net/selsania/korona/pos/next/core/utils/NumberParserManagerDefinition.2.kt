/*
 * Supplies Koin with a factory for NumberParserManager. Each call pulls PosNext, which is
 * required, and ActivePosProfileListener, which is optional, from the scope under one qualifier
 * and passes both by name to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class NumberParserManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, NumberParserManager> {
  /**
   * Each invocation calls the constructor, so a new NumberParserManager results every time Koin
   * runs this definition.
   */
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NumberParserManager {
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    // Absence is tolerated here, unlike PosNext above, which throws when unbound.
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    return NumberParserManager(posNext = posNext,
        activePosProfileListener = activePosProfileListener)
  }
}
