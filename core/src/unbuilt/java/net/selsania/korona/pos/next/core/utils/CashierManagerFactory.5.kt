/*
 * Supplies Koin with a CashierManager, resolving its dependencies from the scope the definition
 * runs in.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, CashierManager> {
    /**
     * A missing PosNext binding makes get throw, whereas getOrNull passes null for an absent
     * profile listener. Both lookups share the qualifier.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CashierManager =
        CashierManager(scope.get<PosNext>(qualifier = qualifier), scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
}
