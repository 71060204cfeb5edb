/*
 * Builds a JobManager from the invoking scope's PosNext and, when registered, its
 * ActivePosProfileListener, looking both up with the one stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building a [JobManager] with an optional profile listener.
 */
class JobManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> JobManager {

    /**
     * Parameters supplied at injection time are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): JobManager {
       // Resolution throws only when PosNext is absent; an absent listener is simply passed as
       // null.
       return JobManager(
           scope.get(PosNext::class, this.qualifier),
           scope.getOrNull(ActivePosProfileListener::class, this.qualifier)
       )
    }
}
