/*
 * Koin definition for SaleManager that resolves PosNext and an optional ActivePosProfileListener
 * from the scope under a fixed qualifier and ignores the call parameters.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, SaleManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): SaleManager {
        // If PosNext is missing, get throws, so no SaleManager is created without it.
        val pos = scope.get<PosNext>(qualifier = qualifier)
        return SaleManager(pos, scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
    }
}
