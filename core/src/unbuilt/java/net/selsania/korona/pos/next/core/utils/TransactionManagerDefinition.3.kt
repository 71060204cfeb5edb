/*
 * Builds a TransactionManager for Koin from the scope's PosNext plus two optional listeners, one
 * for the active POS profile and one for automatic printing, all resolved under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, TransactionManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): TransactionManager {
        val pos = scope.get<PosNext>(qualifier = qualifier)
        val active: ActivePosProfileListener? = scope.getOrNull(qualifier = qualifier)
        val print: AutomaticPrintListener? = scope.getOrNull(qualifier = qualifier)

        // The arguments follow the constructor's order. Either listener is null when nothing is
        // bound for its type under the qualifier.
        return TransactionManager(pos, active, print)
    }
}
