/*
 * Builds a SaleManager for Koin from the scope that requests it, applying the stored qualifier to
 * both of its lookups.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, SaleManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SaleManager {
        // get throws when PosNext is unbound, while getOrNull lets the profile listener be null
        // instead.
        return SaleManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
