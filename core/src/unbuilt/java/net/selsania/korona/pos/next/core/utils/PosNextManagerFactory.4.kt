/*
 * A generic Koin factory that builds a PosNextManager through a reflected constructor, resolving
 * that constructor's arguments from the calling scope.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * A null qualifier makes both lookups unqualified, call fails unless the constructor takes exactly
 * two arguments, and a result that is not a PosNextManager fails the cast.
 */
class PosNextManagerFactory(private val constructor: KFunction<*>, private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> PosNextManager {
    // Builds the manager reflectively from a required first and an optional second dependency.
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): PosNextManager = constructor.call(
        params.get<Any>(qualifier = qualifier),
        params.getOrNull<Any>(qualifier = qualifier)
    ) as PosNextManager
}
