/*
 * Koin definition for JobManager. It requires PosNext from the scope, throwing through get if none
 * matches the qualifier. It adds an ActivePosProfileListener only when one is registered and
 * passes null otherwise.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@JvmInline
value class JobManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, JobManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): JobManager {
        return JobManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
