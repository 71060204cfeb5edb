/*
 * Creates a CalculationsManager when Koin resolves it, standing in for a definition lambda over
 * Scope and ParametersHolder; the call parameters are ignored.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, CalculationsManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): CalculationsManager {
        // Both lookups use the same qualifier. A missing PosNext makes Koin throw, while a missing
        // listener is passed on as null.
        val pos = scope.get<PosNext>(qualifier = qualifier)
        return CalculationsManager(pos, scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
    }
}
