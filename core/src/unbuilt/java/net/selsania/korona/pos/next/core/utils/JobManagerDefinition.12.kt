/*
 * Koin definition function that builds a JobManager from the scope, using one qualifier for both
 * lookups.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class JobManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, JobManager> {

    /**
     * get throws if posNext cannot be resolved, while getOrNull lets the listener be absent.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): JobManager {
        return JobManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier)
        )
    }

}
