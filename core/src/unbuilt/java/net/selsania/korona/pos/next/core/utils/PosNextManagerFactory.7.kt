package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

/**
 * This class is a [Function2<Scope, ParametersHolder, PosNextManager>] that creates a [PosNextManager] instance from a [Scope] object.
 * It is used to create a [PosNextManager] object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The given constructor is called with a required
 * and an optional instance resolved from the [Scope].
 */
class PosNextManagerFactory(
    private val constructor: KFunction<Any>,
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, PosNextManager> {

    /**
     * The constructor must take exactly two parameters that accept these arguments, or call throws
     * IllegalArgumentException.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): PosNextManager {
        // Both lookups request type Any under the qualifier, and the second may pass null. A
        // result that is not a PosNextManager fails the cast with ClassCastException.
        return constructor.call(
            p1.get<Any>(qualifier = qualifier),
            p1.getOrNull<Any>(qualifier = qualifier),
        ) as PosNextManager
    }
}
