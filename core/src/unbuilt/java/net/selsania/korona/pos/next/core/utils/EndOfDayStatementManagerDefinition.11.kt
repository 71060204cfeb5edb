/*
 * Supplies EndOfDayStatementManager instances to Koin: invoke pulls the required PosNext and an
 * optional ActivePosProfileListener out of the calling scope, both keyed by the stored qualifier,
 * and passes them in that order to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.jvm.functions.Function2
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, EndOfDayStatementManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): EndOfDayStatementManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // When no listener is bound under this qualifier, null is passed on instead of failing.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return EndOfDayStatementManager(
            posNext,
            activePosProfileListener,
        )
    }
}
