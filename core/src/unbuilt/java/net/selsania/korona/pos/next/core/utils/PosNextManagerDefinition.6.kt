/*
 * Creates a PosNextManager through reflection. invoke resolves one required and one optional value
 * under the stored qualifier, then passes them by position to the supplied constructor function.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosNextManagerDefinition(private val constructorFunction: KFunction<*>, private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, PosNextManager> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PosNextManager {
        val pos = scope.get<Any>(qualifier)
        val voucherImpl = scope.getOrNull<Any>(qualifier)
        // The constructor must take exactly two parameters in this order, the second nullable, or
        // call throws.
        val manager = constructorFunction.call(pos, voucherImpl)

        // If the constructed object is not a PosNextManager, this cast throws ClassCastException.
        return manager as PosNextManager
    }
}
