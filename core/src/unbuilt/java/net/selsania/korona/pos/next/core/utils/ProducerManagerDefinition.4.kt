/*
 * Serves as a Koin definition for ProducerManager, which takes three arguments: a required PosNext
 * plus two optional listeners, each looked up under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, ProducerManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ProducerManager {
        // A listener with no binding in the scope is passed as null, and only a missing PosNext
        // stops creation.
        return ProducerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<ExternalSystemCallListener>(qualifier)
        )
    }
}
