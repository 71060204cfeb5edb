/*
 * Builds a PosNextManager through reflection: the stored constructor is called with two values
 * fetched from the scope by the stored qualifier, and the result is cast.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

internal class PosNextManagerDefinition(
    private val constructorFunction: KFunction<*>,
    private val qualifier: Qualifier?,
) : (Scope, ParametersHolder) -> PosNextManager {

    /**
     * call passes both values positionally, so the constructor must take exactly two parameters; a
     * result that is not a PosNextManager fails the cast.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosNextManager {
        // First argument is required, second one is optional
        return constructorFunction.call(
            scope.get<Any>(qualifier = qualifier),
            scope.getOrNull<Any>(qualifier = qualifier)
        ) as PosNextManager
    }
}
