/*
 * Koin definition function that builds a PosManager from the scope, with both lookups keyed by the
 * stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PosManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, PosManager> {

    /**
     * posNext is required and get throws without it; the listener is optional through getOrNull.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): PosManager {
        return PosManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier)
        )
    }

}
