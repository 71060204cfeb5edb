/*
 * Builds a ProducerManager from a Koin scope; unlike the two-argument definitions, it also
 * resolves an ExternalSystemCallListener, all under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for a [ProducerManager]
 * @param[qualifier] the [Qualifier] used to resolve its dependencies
 */
class ProducerManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> ProducerManager {
  /**
   * Only PosNext is required; either listener may be absent and is then passed as null,
   * independently of the other. Parameters are ignored.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): ProducerManager {
    return ProducerManager(
      scope.get<PosNext>(qualifier),
      scope.getOrNull<ActivePosProfileListener>(qualifier),
      scope.getOrNull<ExternalSystemCallListener>(qualifier)
    )
  }
}
