/*
 * Builds a JobManager from a Koin scope. The PosNext client must resolve under the stored
 * qualifier, while the active POS profile listener may be missing and is then passed as null.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier is fixed for each factory instance, so every lookup it makes targets the same
 * binding.
 */
class JobManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, JobManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): JobManager {
        val client = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return JobManager(
            client,
            activePosProfileListener
        )
    }

}
