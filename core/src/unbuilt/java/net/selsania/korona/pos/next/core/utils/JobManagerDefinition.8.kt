/*
 * Creates a JobManager for a Koin scope. It resolves PosNext and an optional
 * ActivePosProfileListener under the qualifier supplied at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of a JobManager.
 */
class JobManagerDefinition(
        private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> JobManager) {
    /**
     * PosNext is mandatory and scope.get throws without it; getOrNull lets the listener be null.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): JobManager {
        return JobManager(
                posNext = scope.get<PosNext>(qualifier = qualifier),
                activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
