/*
 * Creates a FiscalizationManager inside a Koin scope, resolving both of its dependencies under the
 * single qualifier passed to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class FiscalizationManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, FiscalizationManager> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): FiscalizationManager =
        FiscalizationManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
}
