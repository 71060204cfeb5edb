/*
 * Creates a PosNextManager by calling a reflective constructor reference, so one class can serve
 * any manager constructor with two parameters.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosNextManagerDefinition(
    private val constructorRef: KFunction<PosNextManager>,
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, PosNextManager> {

    // Builds the manager reflectively from a required first dependency and an optional second one.
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosNextManager {
        // call passes arguments by position, so the reference must take exactly two parameters,
        // the second accepting null, or it throws at run time.
        return constructorRef.call(
            scope.get<Any>(qualifier),
            scope.getOrNull<Any>(qualifier)
        )
    }
}
