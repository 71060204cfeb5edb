/*
 * Creates a ProducerManager from a Koin scope, needing a PosNext and optionally accepting an
 * ActivePosProfileListener and an ExternalSystemCallListener, all looked up under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ProducerManagerProvider(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, ProducerManager> {
    /**
     * Only the PosNext lookup can fail, because get throws on a missing binding; each listener
     * resolves independently, so either, both or neither may be null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        ProducerManager(
            scope.get<PosNext>(PosNext::class, qualifier, null),
            scope.getOrNull<ActivePosProfileListener>(ActivePosProfileListener::class, qualifier, null),
            scope.getOrNull<ExternalSystemCallListener>(ExternalSystemCallListener::class, qualifier, null)
        )
}
