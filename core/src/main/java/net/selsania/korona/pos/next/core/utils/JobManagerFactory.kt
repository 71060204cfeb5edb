/*
 * Creates a JobManager inside a Koin scope, resolving its dependencies under the qualifier fixed
 * at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class JobManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, JobManager> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): JobManager =
        JobManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
}
