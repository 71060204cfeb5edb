/*
 * Builds a JobManager for Koin by resolving PosNext, which must be bound, and an
 * ActivePosProfileListener, which may be absent, from the scope under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class JobManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, JobManager> {
    override fun invoke(scope: Scope, it: ParametersHolder): JobManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // A null listener is an accepted outcome here and is forwarded to JobManager unchanged.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return JobManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
