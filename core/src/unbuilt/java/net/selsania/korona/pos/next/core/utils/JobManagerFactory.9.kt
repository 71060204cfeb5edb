/*
 * Builds a JobManager from a Koin scope, looking up PosNext and an optional
 * ActivePosProfileListener under the qualifier given to the factory.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class JobManagerFactory(private val qualifier: Qualifier) :
  (Scope, ParametersHolder) -> JobManager {
  override fun invoke(scope: Scope, parameter: ParametersHolder): JobManager =
    JobManager(
      posNext = scope.get(PosNext::class, qualifier = qualifier),
      activePosProfileListener = scope.getOrNull(
        clazz = ActivePosProfileListener::class,
        qualifier = qualifier
      )
    )
}
