/*
 * Supplies Koin with a CashierManager built from the calling scope, using a required PosNext and
 * an optional ActivePosProfileListener, both looked up under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, CashierManager> {

    override fun invoke(scope: Scope, params: ParametersHolder): CashierManager {
        // Argument order must match the CashierManager constructor, and a null qualifier makes
        // both lookups use the default, unqualified binding.
        return CashierManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
