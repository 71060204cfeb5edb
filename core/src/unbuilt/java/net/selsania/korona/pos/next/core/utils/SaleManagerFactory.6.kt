/*
 * Creates a SaleManager for Koin by looking up its dependencies in the calling scope under one
 * qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, SaleManager> {
    /**
     * Only PosNext is mandatory; if no ActivePosProfileListener is bound, the manager receives
     * null instead of failing.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): SaleManager =
        SaleManager(scope.get<PosNext>(qualifier = qualifier), scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))

}
