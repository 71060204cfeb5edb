/*
 * Supplies a SaleManager to Koin, resolving PosNext strictly and the ActivePosProfileListener
 * leniently, both under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerSingle(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, SaleManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): SaleManager {
        // A missing PosNext definition makes this call throw, so resolving SaleManager fails as
        // well.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // Returns null when unbound, and the manager receives that null.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return SaleManager(posNext, listener)
    }
}
