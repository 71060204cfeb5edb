/*
 * Builds a PosNextManager subclass by calling a supplied constructor reflectively, with both
 * arguments drawn from a Koin scope under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

/**
 * KFunction.call passes the two values positionally, so the constructor must take exactly two
 * parameters, the second accepting null, or the call throws.
 */
internal class PosNextManagerProvider(
    private val constructorFunction: KFunction<PosNextManager>,
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, PosNextManager> {
    // Constructor arguments are resolved as Any, the first required, the second optional
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        constructorFunction.call(
            scope.get<Any>(Any::class, qualifier, null),
            scope.getOrNull<Any>(Any::class, qualifier, null)
        )
}
