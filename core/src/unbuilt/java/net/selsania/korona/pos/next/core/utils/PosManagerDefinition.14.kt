/*
 * Builds a PosManager for Koin by fetching PosNext and an optional ActivePosProfileListener from
 * the calling scope, both under the qualifier passed to the definition.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, PosManager> {
    override fun invoke(
        scope: Scope,
        it: ParametersHolder,
    ): PosManager {
        // Using the same qualifier for both lookups keeps the manager's PosNext and listener from
        // the same qualified set of bindings.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return PosManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
