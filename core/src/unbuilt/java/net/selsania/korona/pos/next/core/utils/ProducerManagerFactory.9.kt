/*
 * Constructs a ProducerManager from a Koin scope, requiring a PosNext while treating both the
 * ActivePosProfileListener and the ExternalSystemCallListener as optional; all three lookups use
 * the one qualifier held by the factory.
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
    override fun invoke(scope: Scope, params: ParametersHolder): ProducerManager {
        val posNext = scope.get<PosNext>(qualifier)
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        // Looked up independently of the profile listener, so either listener may be null without
        // affecting the other.
        val externalSystemCallListener = scope.getOrNull<ExternalSystemCallListener>(qualifier)
        return ProducerManager(posNext, listener, externalSystemCallListener)
    }
}
