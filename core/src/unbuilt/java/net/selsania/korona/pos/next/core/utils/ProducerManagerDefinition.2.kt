/*
 * Builds a ProducerManager from Koin with one required and two optional dependencies. PosNext must
 * resolve, while ActivePosProfileListener and ExternalSystemCallListener are each fetched with
 * getOrNull under the same qualifier. Either listener can therefore be null on its own.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, ProducerManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ProducerManager {
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    // Resolved independently of the next lookup, so having one listener bound never implies the
    // other is.
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    // With no ExternalSystemCallListener registered under this qualifier, the manager receives
    // null here.
    val externalSystemCallListener: ExternalSystemCallListener? =
      scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier, parameters = null)
    return ProducerManager(posNext = posNext, activePosProfileListener =
        activePosProfileListener, externalSystemCallListener = externalSystemCallListener)
  }
}
