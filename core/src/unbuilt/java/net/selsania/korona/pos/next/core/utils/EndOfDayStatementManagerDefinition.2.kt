/*
 * Koin definition producing an EndOfDayStatementManager, with the scope's PosNext as a required
 * dependency and an ActivePosProfileListener passed when available.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, EndOfDayStatementManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EndOfDayStatementManager {
    val next = scope.get<PosNext>(qualifier)
    // A null qualifier resolves the unqualified definitions; otherwise both lookups need entries
    // registered under that qualifier.
    return EndOfDayStatementManager(next, scope.getOrNull<ActivePosProfileListener>(qualifier))
  }
}
