/*
 * Builds a JobManager for a Koin definition: invoke looks up PosNext, which must be registered,
 * and an optional ActivePosProfileListener, both under the same qualifier, then passes them to the
 * constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class JobManagerDefinition(private val qualifier: Qualifier?) : (Scope, ParametersHolder) -> JobManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): JobManager {
        val posNext: PosNext = scope.get(qualifier)
        // This is null when nothing is registered under the qualifier, and the manager is then
        // built without a listener.
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return JobManager(posNext, activePosProfileListener)
    }
}
