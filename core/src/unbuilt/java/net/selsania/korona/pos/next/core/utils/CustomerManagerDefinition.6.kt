/*
 * Produces a CustomerManager as a Koin definition, with every lookup tied to the qualifier given
 * to the constructor so that differently qualified setups get their own dependencies.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CustomerManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> CustomerManager {

    /**
     * PosNext is required and get throws if it is unbound; the profile listener is optional and
     * comes back null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CustomerManager {
        return CustomerManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
