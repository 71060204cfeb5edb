/*
 * Produces a PosNextManager through reflection, so one factory class can drive any constructor
 * that takes a required dependency followed by an optional one, both resolved from the Koin scope
 * under a single qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosNextManagerFactory(
    private val constructor: KFunction<*>,
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, PosNextManager> {

    // The constructor is called reflectively with a required and an optional dependency.
    override fun invoke(scope: Scope, params: ParametersHolder): PosNextManager {
        // Both lookups request Any, so they return whatever is bound to Any under the qualifier.
        // call throws IllegalArgumentException on mismatched parameters, and the cast throws
        // ClassCastException for a non-PosNextManager result.
        return constructor.call(
            scope.get<Any>(qualifier),
            scope.getOrNull<Any>(qualifier)
        ) as PosNextManager
    }
}
