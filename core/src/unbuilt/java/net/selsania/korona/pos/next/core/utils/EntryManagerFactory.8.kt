/*
 * Builds an EntryManager from a Koin scope, passing only the PosNext bound under this factory's
 * qualifier; this factory looks up no listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class EntryManagerFactory(private val qualifier: Qualifier) :
  (Scope, ParametersHolder) -> EntryManager {
  override fun invoke(scope: Scope, parameter: ParametersHolder): EntryManager =
    EntryManager(
      posNext = scope.get(PosNext::class, qualifier = qualifier),
    )
}
