/*
 * Builds a FiscalizationManager from the calling Koin scope, resolving PosNext and, if bound, an
 * ActivePosProfileListener, both under the single qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class FiscalizationManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> FiscalizationManager {
    override fun invoke(scope: Scope, params: ParametersHolder): FiscalizationManager {
        // A missing PosNext binding makes get throw, but getOrNull turns a missing listener into
        // null, so the manager must accept having no profile listener. The Koin parameters are
        // ignored.
        return FiscalizationManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
