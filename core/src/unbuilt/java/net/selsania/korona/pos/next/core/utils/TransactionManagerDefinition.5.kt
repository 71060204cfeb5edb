/*
 * Builds a TransactionManager for Koin. As a Function2 over Scope and ParametersHolder it acts as
 * a Koin definition lambda, and invoke resolves PosNext plus two optional listeners, all under the
 * same stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/*
 * Koin definition that builds a TransactionManager from the scope; the listeners are optional.
 */
class TransactionManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, TransactionManager> {

    /**
     * get throws if PosNext is unbound. The profile and automatic-print listeners may each be
     * missing and then arrive as null, so the manager can be built with neither, one or both.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TransactionManager {
        return TransactionManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier)
        )
    }
}
