/*
 * Builds a SaleManager from whatever the Koin scope holds under the stored qualifier: a required
 * PosNext and an ActivePosProfileListener that may be absent.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> SaleManager {
    override fun invoke(scope: Scope, params: ParametersHolder): SaleManager {
        // Koin throws if this cannot be resolved, which stops creation before the listener lookup
        // runs.
        val posNext = scope.get<PosNext>(qualifier)
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        return SaleManager(posNext, listener)
    }
}
