/*
 * Builds a PosManager from a Koin scope, resolving PosNext and an optional active profile listener
 * with the qualifier supplied at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerFactory(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, PosManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosManager {
        // Only PosNext is required here; if it is absent under the qualifier, resolution throws.
        return PosManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
