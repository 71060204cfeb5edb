/*
 * Koin definition building a JobManager from a required PosNext and an optional
 * ActivePosProfileListener, both under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class JobManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> JobManager {
    /**
     * getOrNull lets the listener be absent without failing resolution.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = JobManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
}
