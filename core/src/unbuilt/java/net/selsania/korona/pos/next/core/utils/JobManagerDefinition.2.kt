/*
 * Creates a JobManager whenever Koin invokes this definition. It resolves PosNext and an optional
 * ActivePosProfileListener from the given scope under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class JobManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, JobManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): JobManager {
    // parameters is passed as null, so call-site parameters never reach the PosNext lookup.
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    // If no listener is registered under this qualifier, the JobManager gets null here.
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    return JobManager(posNext = posNext, activePosProfileListener = activePosProfileListener)
  }
}
