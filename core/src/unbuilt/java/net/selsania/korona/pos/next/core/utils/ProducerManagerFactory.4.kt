/*
 * Koin definition function for ProducerManager, resolving one required PosNext and two optional
 * listeners from the scope under a single qualifier; invocation parameters are unused.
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
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProducerManager {
        // Either listener may be missing and is then passed as null; only an unbound PosNext stops
        // construction.
        return ProducerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<ExternalSystemCallListener>(qualifier)
        )
    }
}
