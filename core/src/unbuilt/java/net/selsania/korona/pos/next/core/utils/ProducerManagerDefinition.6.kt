/*
 * Supplies Koin with ProducerManager instances, resolving a required PosNext and two optional
 * listeners, one for the active profile and one for external system calls, from the scope under
 * the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ProducerManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> ProducerManager {

    /**
     * Only PosNext is fetched with get, which throws if it is unbound; either listener may be
     * null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ProducerManager {
        return ProducerManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            externalSystemCallListener = scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier),
        )
    }
}
