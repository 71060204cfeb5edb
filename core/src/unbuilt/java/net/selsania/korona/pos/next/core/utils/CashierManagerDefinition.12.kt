/*
 * Creates a CashierManager for a Koin scope as a (Scope, ParametersHolder) function, pulling both
 * constructor arguments from the scope under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CashierManager {

    /**
     * PosNext is required and get throws when it is missing; the ActivePosProfileListener comes
     * from getOrNull, so the manager receives null if none is bound.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CashierManager {
        return CashierManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
