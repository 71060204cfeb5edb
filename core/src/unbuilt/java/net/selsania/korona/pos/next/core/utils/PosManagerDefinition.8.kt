/*
 * Assembles a PosManager as a Koin definition from the invoking scope, looking up posNext and the
 * active profile listener under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PosManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, PosManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PosManager {
        // posNext must resolve or creation fails; the listener falls back to null, which the
        // manager receives as is.
        return PosManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
