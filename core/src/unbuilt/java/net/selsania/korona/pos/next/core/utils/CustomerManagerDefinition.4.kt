/*
 * Produces a CustomerManager for Koin from the scope it is invoked on, and the one stored
 * qualifier selects both the PosNext and the listener binding.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, CustomerManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CustomerManager {
        // Argument order follows the constructor: the required PosNext comes first, then a
        // listener that is null when unbound.
        return CustomerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
