/*
 * Koin definition producing an EndOfDayStatementManager with a required PosNext and an optional
 * ActivePosProfileListener from the resolving scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> EndOfDayStatementManager {
    /**
     * Both lookups share the stored qualifier; a missing PosNext makes get throw, while a missing
     * listener just yields null.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = EndOfDayStatementManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
}
