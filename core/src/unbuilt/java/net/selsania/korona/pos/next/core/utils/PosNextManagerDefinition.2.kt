/*
 * Creates a PosNextManager reflectively: it resolves one required and one optional value from the
 * Koin scope under the stored qualifier and passes them by position to the supplied constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

class PosNextManagerDefinition(constructor: KFunction<PosNextManager>, qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> PosNextManager {
    private val constructor: KFunction<PosNextManager> = constructor
    private val qualifier: Qualifier? = qualifier
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosNextManager {
        // Constructor arguments are resolved without a concrete type, as the constructor is only known reflectively
        val first: Any = scope.get(qualifier)
        val second: Any? = scope.getOrNull(qualifier)

        // call passes exactly two arguments, so the constructor must take two parameters that
        // accept these values, the second of which may be null; otherwise the reflective call
        // throws.
        return constructor.call(first, second)
    }
}
