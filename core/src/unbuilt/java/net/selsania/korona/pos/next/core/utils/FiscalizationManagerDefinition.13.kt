/*
 * Builds a FiscalizationManager for Koin, pulling PosNext and an optional active POS profile
 * listener from the invoking scope under the qualifier held by this definition.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class FiscalizationManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, FiscalizationManager> {
    override fun invoke(scope: Scope, it: ParametersHolder): FiscalizationManager {
        // get throws an exception when PosNext has no binding for the qualifier. The listener
        // lookup below tolerates absence and yields null instead.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return FiscalizationManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
