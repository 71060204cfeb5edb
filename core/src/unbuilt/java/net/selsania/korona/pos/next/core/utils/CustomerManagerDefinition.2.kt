/*
 * Resolves the dependencies of a CustomerManager from a Koin scope and constructs it; PosNext is
 * required, the ActivePosProfileListener is optional.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, CustomerManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CustomerManager {
    // Resolved first, so a missing PosNext aborts before the listener is looked up.
    val next = scope.get<PosNext>(qualifier)
    return CustomerManager(next, scope.getOrNull<ActivePosProfileListener>(qualifier))
  }
}
