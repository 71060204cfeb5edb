/*
 * Builds a JobManager for Koin from dependencies found in the resolving scope under this factory's
 * qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class JobManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> JobManager {
    /**
     * posNext is mandatory through get, while getOrNull leaves the profile listener null when none
     * is registered.
     */
    override fun invoke(single: Scope, it: ParametersHolder): JobManager = JobManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
