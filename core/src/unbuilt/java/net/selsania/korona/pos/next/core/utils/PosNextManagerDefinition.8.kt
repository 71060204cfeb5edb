/*
 * Generic Koin definition that can build any PosNextManager by calling a supplied constructor
 * through reflection. It passes two values resolved from the scope under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosNextManagerDefinition(private val constructorFunction: KFunction<*>, private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, PosNextManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosNextManager {
        val korona = scope.get<Any>(qualifier = qualifier)
        val posProfileListener = scope.getOrNull<Any>(qualifier = qualifier)
        // The function must take exactly these two arguments in this order. A result of any other
        // type fails the cast with ClassCastException.
        return constructorFunction.call(korona, posProfileListener) as PosNextManager
    }
}
