/*
 * Creates a CalculationsManager from a Koin scope, resolving both of its constructor arguments
 * under the single qualifier passed in when the factory is built.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> CalculationsManager {
    override fun invoke(scope: Scope, params: ParametersHolder): CalculationsManager {
        val posNext = scope.get<PosNext>(qualifier)
        // A missing listener binding is not an error here: getOrNull yields null and the manager
        // receives it as-is.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        return CalculationsManager(posNext, listener)
    }
}
