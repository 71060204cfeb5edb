/*
 * Builds a SaleManager whenever Koin invokes it as a definition, drawing PosNext and the active
 * profile listener from the given scope under one fixed qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class SaleManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> SaleManager {

    /**
     * get throws on an unbound PosNext; getOrNull lets the listener be left out.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SaleManager {
        return SaleManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
