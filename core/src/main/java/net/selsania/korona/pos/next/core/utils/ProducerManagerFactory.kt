/*
 * Creates a ProducerManager inside a Koin scope, resolving a required PosNext and two optional
 * listeners, all under the same qualifier supplied at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ProducerManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, ProducerManager> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ProducerManager =
        ProducerManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier)
        )
}
