package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

/**
 * A factory for [PosNextManager] instances.
 * It is generified to accept the constructor of a [PosNextManager] and resolves the constructor
 * arguments from the Koin scope with the given [qualifier].
 *
 * The constructor is invoked via reflection. The second argument is resolved with `getOrNull()`
 * and may therefore be null.
 */
class PosNextManagerFactory<T : PosNextManager>(
    private val constructor: KFunction<T>,
    private val qualifier: Qualifier
) : (Scope, ParametersHolder) -> T {
    override fun invoke(scope: Scope, params: ParametersHolder): T {
        // Order matters: the constructor must take exactly these two parameters, the first
        // non-null and the second nullable.
        val arguments = arrayOf(
            scope.get<Any>(qualifier),
            scope.getOrNull<Any>(qualifier)
        )
        // KFunction.call throws IllegalArgumentException when the argument count or types do not
        // fit the constructor.
        return constructor.call(*arguments)
    }
}
