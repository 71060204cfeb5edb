/*
 * Assembles a ProducerManager for Koin from the scope. PosNext is required, while the active POS
 * profile listener and the external system call listener are optional and may each be null.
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
    override fun invoke(scope: Scope, params: ParametersHolder): ProducerManager {
        val pos = scope.get<PosNext>(qualifier = qualifier)
        // Both listeners are looked up with the same qualifier as PosNext, so they are injected
        // only if registered under it.
        val activePosProfile: ActivePosProfileListener? = scope.getOrNull(qualifier = qualifier)
        val external: ExternalSystemCallListener? = scope.getOrNull(qualifier = qualifier)
        return ProducerManager(pos, activePosProfile, external)
    }
}
