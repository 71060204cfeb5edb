/*
 * Produces a FiscalizationManager for Koin by fetching the mandatory PosNext and an optional
 * ActivePosProfileListener from the scope it is invoked in. Both are keyed by the qualifier fixed
 * at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building a [FiscalizationManager] with an optional profile listener.
 */
class FiscalizationManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> FiscalizationManager {

    /**
     * ParametersHolder is accepted only to fit the definition signature and is never read.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): FiscalizationManager {
       // A missing listener becomes null, while a missing PosNext makes scope.get throw.
       return FiscalizationManager(
           scope.get(PosNext::class, this.qualifier),
           scope.getOrNull(ActivePosProfileListener::class, this.qualifier)
       )
    }
}
