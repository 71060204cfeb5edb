/*
 * Acts as a Koin definition that constructs a CustomerManager from the scope it is invoked in,
 * using one qualifier for every lookup.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
class CustomerManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, CustomerManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CustomerManager {
        // Argument order follows the constructor: the mandatory PosNext first, then the listener,
        // which may be null when nothing is registered.
        return CustomerManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
