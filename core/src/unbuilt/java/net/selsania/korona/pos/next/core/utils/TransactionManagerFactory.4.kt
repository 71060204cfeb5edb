/*
 * Koin factory for TransactionManager that draws a required PosNext and two optional listeners,
 * for the profile and for automatic printing, from the scope using one qualifier, ignoring call
 * parameters.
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
    override fun invoke(scope: Scope, parameters: ParametersHolder): TransactionManager {
        // Arguments follow constructor order; absent listeners become null instead of failing
        // resolution.
        return TransactionManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier)
        )
    }
}
