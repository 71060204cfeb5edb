/*
 * Assembles a ProducerManager from a Koin scope using one qualifier for all three lookups: PosNext
 * is required, while the profile listener and the external-system-call listener are optional.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerSingle(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, ProducerManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ProducerManager {
        // Throws from Koin if PosNext is not bound under the qualifier.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        // Resolved independently of the profile listener, so either, both or neither listener may
        // be null when passed to the constructor.
        val callListener = scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier)
        return ProducerManager(posNext, listener, callListener)
    }
}
