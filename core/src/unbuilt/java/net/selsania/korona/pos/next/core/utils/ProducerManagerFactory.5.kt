/*
 * Produces a ProducerManager for Koin from the scope it is called with. PosNext is mandatory,
 * while the profile listener and the external-system listener are each looked up optionally, all
 * with the same qualifier.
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
    (Scope, ParametersHolder) -> ProducerManager {
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): ProducerManager {
        // get throws if PosNext is not defined, so the two optional lookups below run only after
        // it has resolved.
        val posNext = params.get<PosNext>(qualifier = qualifier)
        val activeProfileListener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        val externalSystemCallListener = params.getOrNull<ExternalSystemCallListener>(qualifier = qualifier)
        return ProducerManager(
            posNext,
            activeProfileListener,
            externalSystemCallListener
        )
    }
}
