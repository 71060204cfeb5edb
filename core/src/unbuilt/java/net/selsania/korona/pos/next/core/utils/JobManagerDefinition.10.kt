/*
 * Supplies Koin with a factory that builds a JobManager from the PosNext and optional
 * ActivePosProfileListener bound under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class JobManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> JobManager {
    /**
     * Both lookups use the same qualifier, so the PosNext and the listener come from one qualified
     * set of bindings; parameters go unused.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): JobManager {
        return JobManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
