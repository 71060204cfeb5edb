/*
 * Assembles a TransactionManager for Koin from the requesting scope. A PosNext must be registered
 * under the stored qualifier, while ActivePosProfileListener and AutomaticPrintListener are each
 * optional, so any combination of them may arrive as null.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, TransactionManager> {

    override fun invoke(scope: Scope, params: ParametersHolder): TransactionManager {
        // Lookups run left to right, so a missing PosNext throws before either listener is
        // resolved. With only a print listener bound, the second argument is null and the third is
        // set.
        return TransactionManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier),
        )
    }
}
