/*
 * Builds a ProducerManager from a Koin scope: PosNext is required, while ActivePosProfileListener
 * and ExternalSystemCallListener are each optional and looked up under the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, ProducerManager> {

    /**
     * The two listener lookups are independent, so either may be null without affecting the other;
     * only a missing PosNext stops construction, because get throws before any listener is
     * requested.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProducerManager {

        return ProducerManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            ),
            externalSystemCallListener = scope.getOrNull<ExternalSystemCallListener>(
                ExternalSystemCallListener::class,
                qualifier,
                null
            )
        )
    }

}
