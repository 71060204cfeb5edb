/*
 * Produces a JobManager by looking up posNext and, if registered, the active profile listener in
 * the given Koin scope, both under the constructor's qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class JobManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, JobManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): JobManager {
        // Each call builds a fresh JobManager; whether one instance is shared depends on how this
        // definition is registered.
        return JobManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
