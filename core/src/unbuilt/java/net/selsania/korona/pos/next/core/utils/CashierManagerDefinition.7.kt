/*
 * Acts as the Koin factory for CashierManager: each invoke resolves dependencies from the calling
 * scope using the stored qualifier, where null selects the unqualified bindings.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CashierManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> CashierManager {

    /**
     * Resolving PosNext throws when it is absent, whereas getOrNull lets the listener be null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CashierManager {
        return CashierManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
