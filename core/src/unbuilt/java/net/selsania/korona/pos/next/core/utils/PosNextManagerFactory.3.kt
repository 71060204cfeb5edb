/*
 * Reflective counterpart of the typed factories: calls a stored constructor with two
 * qualifier-resolved dependencies and casts the result to PosNextManager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

class PosNextManagerFactory(
    private val constructorFunction: KFunction<*>,
    private val qualifier: Qualifier
) : (Scope, ParametersHolder) -> PosNextManager {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PosNextManager {
        // call binds arguments by position, so the constructor must take exactly two parameters,
        // the second nullable.
        return constructorFunction.call(
            scope.get<Any>(qualifier),
            scope.getOrNull<Any>(qualifier)
        ) as PosNextManager
    }
}
