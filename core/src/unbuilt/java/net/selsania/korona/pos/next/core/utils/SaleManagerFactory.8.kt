/*
 * Gives Koin a SaleManager built from the current scope, with PosNext required and
 * ActivePosProfileListener optional, both resolved under the qualifier captured at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, SaleManager> {

    override fun invoke(scope: Scope, params: ParametersHolder): SaleManager {
        // Only the PosNext lookup can fail here, because get throws when nothing matches, while
        // getOrNull quietly hands null to the listener parameter.
        return SaleManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
