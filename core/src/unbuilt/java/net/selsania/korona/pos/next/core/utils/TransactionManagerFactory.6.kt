/*
 * Constructs a TransactionManager from a Koin scope, wiring in PosNext and two optional listeners,
 * one for the active profile and one for automatic printing.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, TransactionManager> {
    /**
     * With no AutomaticPrintListener bound under the qualifier, the manager gets null for it. An
     * unbound PosNext makes get throw before construction.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): TransactionManager =
        TransactionManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        )
}
