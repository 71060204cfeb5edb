/*
 * Generic Koin definition that builds a PosNextManager by reflectively calling a supplied
 * constructor with two values taken from the scope under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

class PosNextManagerDefinition(
    private val constructor: KFunction<*>,
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, PosNextManager> {
    /**
     * This throws if the constructor does not accept these two arguments or if its result is not a
     * PosNextManager.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosNextManager {
        // Calls the constructor reflectively with a required and an optional dependency from the scope.
        return constructor.call(
            scope.get<Any>(qualifier = qualifier),
            scope.getOrNull<Any>(qualifier = qualifier)) as PosNextManager
    }
}
