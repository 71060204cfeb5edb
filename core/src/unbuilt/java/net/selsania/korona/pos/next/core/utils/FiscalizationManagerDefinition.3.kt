/*
 * Produces a FiscalizationManager for Koin by pulling its two dependencies from the calling scope
 * under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@JvmInline
value class FiscalizationManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, FiscalizationManager> {
    /**
     * With a qualifier set, a listener registered without one is not found, and null is passed in
     * its place.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FiscalizationManager {
        return FiscalizationManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
