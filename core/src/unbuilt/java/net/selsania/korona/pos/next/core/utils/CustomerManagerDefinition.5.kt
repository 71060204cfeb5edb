/*
 * Builds a CustomerManager for Koin. As a Function2 over Scope and ParametersHolder it serves as a
 * Koin definition lambda, and each invoke resolves both arguments under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/*
 * Koin definition that builds a CustomerManager from the scope; the listener is optional.
 */
class CustomerManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CustomerManager> {

    /**
     * The lookup fails with a Koin exception if PosNext is unbound for this qualifier. An unbound
     * ActivePosProfileListener simply becomes null.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CustomerManager {
        return CustomerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
