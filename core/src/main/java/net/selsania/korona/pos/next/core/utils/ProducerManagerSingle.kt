package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition that builds a ProducerManager from the PosNext and listeners registered under
 * one qualifier.
 */
class ProducerManagerSingle(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, ProducerManager> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder
    ): ProducerManager {
        // get throws if no PosNext is bound; either listener may be absent and is then passed as
        // null.
        val posNext = p1.get<PosNext>(qualifier = qualifier)
        val listener = p1.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        val callListener = p1.getOrNull<ExternalSystemCallListener>(qualifier = qualifier)
        return ProducerManager(posNext, listener, callListener)
    }
}
