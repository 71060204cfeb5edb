/*
 * Acts as a Koin definition that creates a CashierManager each time Koin invokes it, using the
 * qualifier fixed at construction for every lookup.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, CashierManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CashierManager {
        // Resolution fails without a PosNext binding, while the profile listener may be left null.
        return CashierManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
