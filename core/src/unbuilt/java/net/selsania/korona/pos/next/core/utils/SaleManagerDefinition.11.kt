/*
 * Builds a SaleManager for Koin from the scope passed in, using the qualifier supplied at
 * construction to find PosNext and an optional ActivePosProfileListener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> SaleManager {

    /**
     * get throws when PosNext is unbound, whereas getOrNull hands the constructor null for a
     * missing listener.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): SaleManager {
        return SaleManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
