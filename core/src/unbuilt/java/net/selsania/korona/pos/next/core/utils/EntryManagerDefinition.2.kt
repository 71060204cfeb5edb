/*
 * Builds an EntryManager for Koin from the scope's PosNext alone; it takes no listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, EntryManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EntryManager {
    // Fails with Koin's lookup exception if no PosNext is defined under the qualifier.
    return EntryManager(scope.get<PosNext>(qualifier))
  }
}
