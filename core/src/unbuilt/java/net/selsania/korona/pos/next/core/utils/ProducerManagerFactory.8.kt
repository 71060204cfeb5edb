/*
 * Builds a ProducerManager for Koin from three scope lookups that share one qualifier. PosNext is
 * mandatory, while ActivePosProfileListener and ExternalSystemCallListener are optional and are
 * passed as null when not registered.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, ProducerManager> {

    override fun invoke(scope: Scope, params: ParametersHolder): ProducerManager {
        // The three arguments follow the constructor's positional order, and a missing PosNext
        // makes get throw and aborts creation before the listeners are looked up.
        return ProducerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<ExternalSystemCallListener>(qualifier),
        )
    }
}
