/*
 * Acts as a Koin definition function producing a VerificationManager from a PosNext and an
 * optional listener, both resolved under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [VerificationManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class VerificationManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> VerificationManager {
  /**
   * Parameters go unused; get throws when PosNext cannot be resolved, while getOrNull returns null
   * for an absent listener.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): VerificationManager {
    return VerificationManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
  }
}
