/*
 * Koin definition that constructs a FiscalizationManager from the scope it runs in, requiring a
 * PosNext and passing the ActivePosProfileListener only if one is bound.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class FiscalizationManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> FiscalizationManager {
    /**
     * Both types are looked up under the same qualifier.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = FiscalizationManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
}
