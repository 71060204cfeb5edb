/*
 * Provides Koin with a TransactionManager factory that resolves a required PosNext and two
 * optional listeners, one for the active profile and one for automatic printing, all under the
 * qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, TransactionManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TransactionManager {
        // The print listener goes last and, like the profile listener, is null when the scope
        // binds no matching instance, so the manager must cope without either.
        return TransactionManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier)
        )
    }
}
