/*
 * Creates a SaleManager inside a Koin scope, resolving its dependencies under the qualifier fixed
 * at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class SaleManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, SaleManager> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): SaleManager =
        SaleManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
}
