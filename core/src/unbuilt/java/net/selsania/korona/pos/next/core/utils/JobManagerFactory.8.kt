/*
 * Builds a JobManager from the calling Koin scope, taking a required PosNext and an optional
 * ActivePosProfileListener, both resolved under the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class JobManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> JobManager {
    override fun invoke(scope: Scope, params: ParametersHolder): JobManager {
        // Creation throws if PosNext is not bound under the qualifier. A listener bound under any
        // other qualifier resolves to null here. params is unused.
        return JobManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
