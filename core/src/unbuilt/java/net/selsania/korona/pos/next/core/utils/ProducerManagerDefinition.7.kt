/*
 * Builds a ProducerManager for Koin from a required PosNext plus two optional listeners. All three
 * are looked up under the single qualifier given at construction, and the ParametersHolder passed
 * in is unused.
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
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProducerManager {
        val korona = scope.get<PosNext>(qualifier = qualifier)
        val posProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        // Either listener may be null on its own. The constructor receives whatever getOrNull
        // found, in this order.
        val externalSystemCallListener = scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier)
        return ProducerManager(korona, posProfileListener, externalSystemCallListener)
    }
}
