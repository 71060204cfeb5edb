/*
 * Acts as a Koin definition that assembles a CustomerManager from the requesting scope, using the
 * stored qualifier for both of its dependency lookups.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, CustomerManager> {

    override fun invoke(scope: Scope, params: ParametersHolder): CustomerManager {
        // PosNext is mandatory and get throws without it, while getOrNull lets the
        // ActivePosProfileListener be absent, in which case null is passed positionally.
        return CustomerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
