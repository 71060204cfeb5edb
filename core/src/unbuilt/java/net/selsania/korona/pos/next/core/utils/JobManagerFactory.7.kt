/*
 * Builds a JobManager from a Koin scope using PosNext and, when one is bound, the active profile
 * listener, both under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class JobManagerFactory(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, JobManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): JobManager {
        // A missing PosNext throws from get, while a missing listener passes null.
        return JobManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
