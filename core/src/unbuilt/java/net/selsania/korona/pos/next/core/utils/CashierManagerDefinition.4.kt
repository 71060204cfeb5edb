/*
 * Koin definition that builds a CashierManager from the scope's PosNext and, when one is
 * registered, its ActivePosProfileListener, both under the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, CashierManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): CashierManager {
        val pos = scope.get<PosNext>(qualifier = qualifier)
        // The listener is optional because getOrNull yields null instead of failing, so the
        // manager has to cope with it being absent.
        return CashierManager(pos, scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
    }
}
