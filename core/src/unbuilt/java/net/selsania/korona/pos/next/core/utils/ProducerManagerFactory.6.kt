/*
 * Builds a ProducerManager from a Koin scope, passing PosNext plus two listeners that may be
 * absent.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, ProducerManager> {
    /**
     * Argument order follows the constructor. PosNext comes via get, which throws when unbound.
     * The profile and external-system-call listeners come via getOrNull, each null if missing
     * under the qualifier.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ProducerManager =
        ProducerManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier)
        )
}
