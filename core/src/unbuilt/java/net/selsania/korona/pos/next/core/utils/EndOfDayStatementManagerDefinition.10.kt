/*
 * Supplies Koin with a factory that builds an EndOfDayStatementManager from the PosNext and
 * optional ActivePosProfileListener bound under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> EndOfDayStatementManager {
    /**
     * Ignores parameters; a missing PosNext makes get throw, while a missing profile listener
     * reaches the constructor as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): EndOfDayStatementManager {
        return EndOfDayStatementManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
