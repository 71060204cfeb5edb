/*
 * Creates a PosNextManager by calling a supplied constructor reference with two values resolved
 * from a Koin scope, so this one class can build any manager whose constructor takes those two
 * arguments.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosNextManagerDefinition(
    private val constructorRef: KFunction<*>,
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> PosNextManager {

    // Builds the manager reflectively from one required and one optional dependency.
    override fun invoke(scope: Scope, params: ParametersHolder): PosNextManager {
        // Both lookups use type Any with the stored qualifier; call throws if the reference does
        // not accept two such arguments, and the cast throws if the result is not a
        // PosNextManager.
        return constructorRef.call(
            scope.get<Any>(qualifier),
            scope.getOrNull<Any>(qualifier),
        ) as PosNextManager
    }
}
