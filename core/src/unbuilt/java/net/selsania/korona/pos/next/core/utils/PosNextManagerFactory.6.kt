/*
 * Generic Koin definition that calls a given constructor reflectively with one required and one
 * optional scope lookup, then casts the result to PosNextManager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

class PosNextManagerFactory(private val constructor: KFunction<*>, private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, PosNextManager> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder
    ): PosNextManager {
        // call passes both values positionally, so the constructor must take exactly two
        // parameters that accept them, else Kotlin reflection throws; a result that is not a
        // PosNextManager fails the cast with ClassCastException.
        return constructor.call(
            p1.get<Any>(qualifier = qualifier),
            p1.getOrNull<Any>(qualifier = qualifier)
        ) as PosNextManager
    }
}
