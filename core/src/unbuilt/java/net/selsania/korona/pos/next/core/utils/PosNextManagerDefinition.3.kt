/*
 * Builds a PosNextManager for Koin by reflectively calling the constructor supplied when this
 * definition is created.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

class PosNextManagerDefinition(private val constructorFunction: KFunction<*>, private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, PosNextManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PosNextManager {
    // The constructor is called reflectively with a required and an optional dependency
    return constructorFunction.call(
      scope.get<Any>(qualifier),
      scope.getOrNull<Any>(qualifier)
    ) as PosNextManager
  }
}
