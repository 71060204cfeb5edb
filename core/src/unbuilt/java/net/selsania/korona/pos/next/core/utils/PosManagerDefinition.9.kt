/*
 * Creates a PosManager for a Koin scope. It resolves PosNext and an optional
 * ActivePosProfileListener under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of a PosManager.
 */
class PosManagerDefinition(
        private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> PosManager) {
    /**
     * PosNext must be bound, or scope.get throws; the listener may be null when nothing is bound
     * for it.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): PosManager {
        return PosManager(
                posNext = scope.get<PosNext>(qualifier = qualifier),
                activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
