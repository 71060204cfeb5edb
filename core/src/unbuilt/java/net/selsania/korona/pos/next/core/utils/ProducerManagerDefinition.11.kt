/*
 * Builds a ProducerManager for Koin from the invoking scope. PosNext is resolved with get and must
 * be bound under the stored qualifier. The active POS profile listener and the external system
 * call listener are resolved with getOrNull, so either may be null when it reaches the
 * constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, ProducerManager> {
    override fun invoke(scope: Scope, it: ParametersHolder): ProducerManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        // The two listener lookups are independent, so one can be present while the other is null,
        // and each case is passed through as it is.
        val externalSystemCallListener = scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier)
        return ProducerManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
            externalSystemCallListener = externalSystemCallListener,
        )
    }
}
