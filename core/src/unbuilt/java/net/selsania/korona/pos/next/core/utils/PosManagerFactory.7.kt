/*
 * Builds a PosManager from the calling Koin scope, resolving a required PosNext and an optional
 * ActivePosProfileListener, both under the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PosManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> PosManager {
    
    /**
     * Only the scope matters here. The ParametersHolder passed in by Koin is never read.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): PosManager {
        // A missing PosNext binding aborts creation with an exception, while an unbound listener
        // becomes null.
        return PosManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
