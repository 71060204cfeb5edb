/*
 * Supplies CustomerManager instances to Koin: invoking it with a scope looks up PosNext and an
 * optional ActivePosProfileListener under the stored qualifier and passes both to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CustomerManager {

    /**
     * Only PosNext must be bound; a missing listener reaches CustomerManager as null rather than
     * aborting resolution.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CustomerManager {
        return CustomerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
