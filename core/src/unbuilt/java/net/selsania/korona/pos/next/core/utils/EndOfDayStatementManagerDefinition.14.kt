/*
 * Serves as the Koin definition that builds an EndOfDayStatementManager, drawing PosNext and an
 * optional ActivePosProfileListener from the requesting scope under one fixed qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> EndOfDayStatementManager {

    /**
     * Resolution throws when PosNext is unbound under the qualifier, whereas an unbound listener
     * is simply passed as null.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): EndOfDayStatementManager {
        return EndOfDayStatementManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
