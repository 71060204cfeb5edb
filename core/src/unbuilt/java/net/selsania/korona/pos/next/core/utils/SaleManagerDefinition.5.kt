/*
 * Builds a SaleManager for Koin. The Function2 over Scope and ParametersHolder matches a Koin
 * definition lambda, and invoke fetches both constructor arguments under the qualifier given at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/*
 * Koin definition that builds a SaleManager from the scope; the listener is optional.
 */
class SaleManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, SaleManager> {

    /**
     * Without a PosNext binding for this qualifier, get throws. An absent ActivePosProfileListener
     * is handed over as null.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SaleManager {
        return SaleManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
