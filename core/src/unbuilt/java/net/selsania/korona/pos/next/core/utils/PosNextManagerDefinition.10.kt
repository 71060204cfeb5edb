/*
 * Builds any PosNextManager through reflection. invoke calls the stored constructor with two
 * objects resolved under one qualifier: the first is required, and the second may be null.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

/**
 * The constructor must take exactly these two arguments in this order and must return a
 * PosNextManager. Because both arguments are typed Any, they are only checked when call runs.
 */
internal class PosNextManagerDefinition(
    private val constructor: KFunction<*>,
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> PosNextManager {
    /**
     * call throws if the arguments don't fit the constructor's parameters, and the cast throws if
     * the result is not a PosNextManager. get throws when nothing of the requested type is
     * registered under the qualifier.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): PosNextManager = constructor.call(
        scope.get<Any>(qualifier = qualifier),
        scope.getOrNull<Any>(qualifier = qualifier),
    ) as PosNextManager
}
