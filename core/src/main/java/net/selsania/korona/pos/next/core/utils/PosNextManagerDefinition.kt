/*
 * Creates a PosNextManager for Koin by calling a constructor reference reflectively, without
 * naming a concrete manager class. Two values are taken from the scope under the stored qualifier
 * and passed positionally. The returned object is then cast to PosNextManager.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosNextManagerDefinition(
    private val constructor: KFunction<Any>,
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, PosNextManager> {

    // Dependencies are resolved as Any, since the concrete types are not known here
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PosNextManager {
        // KFunction.call requires the argument count to match the constructor's parameters. The
        // cast throws ClassCastException if the built object is not a PosNextManager.
        return constructor.call(
            scope.get<Any>(qualifier = qualifier),
            scope.getOrNull<Any>(qualifier = qualifier)
        ) as PosNextManager
    }
}
