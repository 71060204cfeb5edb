/*
 * Builds a ProducerManager for Koin from three scope lookups under a single qualifier: a required
 * PosNext and two optional listeners, one for the active POS profile and one for external system
 * calls.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> ProducerManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProducerManager {
        val posNext: PosNext = scope.get(qualifier)
        // Each optional listener resolves on its own, so either, both or neither may be null; for
        // example, registering only an ExternalSystemCallListener yields a manager with a null
        // profile listener.
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)
        val externalSystemCallListener: ExternalSystemCallListener? = scope.getOrNull(qualifier)

        return ProducerManager(posNext, activePosProfileListener, externalSystemCallListener)
    }
}
