/*
 * Resolves what an EndOfDayStatementManager needs from a Koin scope and returns a new instance
 * each time Koin invokes this definition.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
class EndOfDayStatementManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, EndOfDayStatementManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EndOfDayStatementManager {
        // The PosNext must exist under the qualifier or resolution throws. An absent
        // ActivePosProfileListener is passed on as null. Koin's runtime parameters are ignored.
        return EndOfDayStatementManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
