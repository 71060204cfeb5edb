/*
 * Koin definition for a ProducerManager with three inputs: a required PosNext, plus an
 * ActivePosProfileListener and an ExternalSystemCallListener, each resolved separately and null
 * when not registered.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * All three lookups share this qualifier, so the PosNext and both listeners come from the same
 * qualified set of registrations.
 */
internal class ProducerManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> ProducerManager {
    /**
     * The two getOrNull calls are independent. For example, if only an ExternalSystemCallListener
     * is registered, the manager gets PosNext, null, and that listener. A missing PosNext makes
     * get throw before the constructor runs.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): ProducerManager = ProducerManager(
        scope.get<PosNext>(qualifier = qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
        scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier),
    )
}
