/*
 * Koin definition creating a JobManager: it fetches the PosNext bound under the qualifier and,
 * when present, the ActivePosProfileListener, then passes both to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.JobManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class JobManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, JobManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): JobManager {
        val posManager = scope.get(PosNext::class, qualifier, null) as PosNext
        // A missing listener is not an error here; getOrNull hands null to JobManager.
        return JobManager(posManager, scope.getOrNull(ActivePosProfileListener::class, qualifier, null))
    }
}
