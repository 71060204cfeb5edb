/*
 * Acts as the Koin definition for TransactionManager, resolving PosNext plus optional
 * active-profile and automatic-print listeners from the scope, all under the qualifier given at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class TransactionManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> TransactionManager {

    /**
     * If no PosNext is bound the get call throws, while an unbound listener of either kind is
     * passed on as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TransactionManager {
        return TransactionManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        )
    }
}
