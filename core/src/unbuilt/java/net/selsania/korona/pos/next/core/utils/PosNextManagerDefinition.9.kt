package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [PosNextManager], built by calling [constructor]
 * @param[constructor] the constructor of the manager
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class PosNextManagerDefinition(
  private val constructor: KFunction<*>,
  private val qualifier: Qualifier
) : (Scope, ParametersHolder) -> PosNextManager {
  /**
   * call needs a constructor taking exactly these two arguments, or it throws; a result that is
   * not a PosNextManager fails the cast with ClassCastException.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): PosNextManager {
    return constructor.call(
      scope.get<Any>(qualifier = qualifier),
      scope.getOrNull<Any>(qualifier = qualifier)) as PosNextManager
  }
}
