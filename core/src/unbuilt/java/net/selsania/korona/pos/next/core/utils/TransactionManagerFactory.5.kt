/*
 * Creates a TransactionManager for Koin by resolving PosNext plus two optional listeners from the
 * given scope under a single qualifier: one listener is for the active POS profile and one is for
 * automatic printing.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> TransactionManager {
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): TransactionManager {
        val posNext = params.get<PosNext>(qualifier = qualifier)
        val activeProfileListener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        // Each optional lookup is independent, so either listener may be null while the other is
        // present, and the constructor receives them in this order.
        val autoPrintListener = params.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        return TransactionManager(
            posNext,
            activeProfileListener,
            autoPrintListener
        )
    }
}
