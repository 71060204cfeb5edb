/*
 * Builds a JobManager for Koin from the scope it is invoked with, using the qualifier held by the
 * instance for each dependency lookup.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [JobManager] definition container class to get qualifier parameter within invoke method
 */
class JobManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> JobManager {

    override fun invoke(scope: Scope, params: ParametersHolder): JobManager {

        // A missing posNext makes get throw; a missing listener is passed as null.
        return JobManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
