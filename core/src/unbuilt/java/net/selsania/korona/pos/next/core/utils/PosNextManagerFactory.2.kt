/*
 * Creates a PosNextManager by calling a supplied constructor reference with two values taken from
 * a Koin scope under one qualifier.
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
) :
    Function2<Scope, ParametersHolder, PosNextManager> {

    /**
     * The first value comes from get, which throws if nothing resolves, and the second from
     * getOrNull, which may be null; call needs a constructor taking exactly these two arguments,
     * and a result that is not a PosNextManager fails the cast with ClassCastException.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosNextManager {
        // Arguments are resolved untyped and passed to the constructor reflectively
        return constructorFunction.call(
            scope.get<Any>(Any::class, qualifier, null),
            scope.getOrNull<Any>(
                Any::class,
                qualifier,
                null
            )
        ) as PosNextManager
    }

}
