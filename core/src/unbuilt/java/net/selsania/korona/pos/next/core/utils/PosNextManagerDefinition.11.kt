package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param constructorFunction  The constructor called to create the manager.
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class PosNextManagerDefinition(
    private val constructorFunction: KFunction<*>,
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> PosNextManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return PosNextManager An instance of PosNextManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): PosNextManager {
        // KFunction.call passes arguments by position and requires every parameter, so the
        // constructor must take exactly two, the second accepting null. A returned object that is
        // not a PosNextManager fails the cast with ClassCastException.
        return constructorFunction.call(
            scope.get<Any>(qualifier = qualifier),
            scope.getOrNull<Any>(qualifier = qualifier)
        ) as PosNextManager
    }
}
