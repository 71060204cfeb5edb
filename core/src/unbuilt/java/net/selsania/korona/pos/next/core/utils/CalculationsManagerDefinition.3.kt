/*
 * Koin definition function that builds a CalculationsManager from the scope's PosNext plus an
 * optional ActivePosProfileListener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, CalculationsManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CalculationsManager {
    val next = scope.get<PosNext>(qualifier)
    // Both lookups share one qualifier; a null qualifier selects the unqualified definitions, and
    // a missing listener reaches the manager as null.
    return CalculationsManager(next, scope.getOrNull<ActivePosProfileListener>(qualifier))
  }
}
