/*
 * Builds a FiscalizationManager from a Koin scope, fetching the PosNext client and the active POS
 * profile listener with the same qualifier and passing them to its constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class FiscalizationManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, FiscalizationManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): FiscalizationManager {
        val client = scope.get<PosNext>(qualifier = qualifier)
        // The listener is optional: getOrNull returns null instead of failing when none is
        // registered under this qualifier.
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return FiscalizationManager(
            client,
            activePosProfileListener
        )
    }

}
