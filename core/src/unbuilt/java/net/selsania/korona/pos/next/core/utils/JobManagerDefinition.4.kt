/*
 * Koin definition function producing a JobManager from the PosNext and optional
 * ActivePosProfileListener bound under the constructor's qualifier in the calling scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * JobManagerDefinition
 *
 * Definition for resolving the [JobManager] with all dependencies.
 */
class JobManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> JobManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): JobManager {
        // get fails with Koin's exception when PosNext is unbound here.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // Null when no listener is registered under this qualifier.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return JobManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
