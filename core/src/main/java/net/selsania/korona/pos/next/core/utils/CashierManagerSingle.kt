/*
 * Creates a CashierManager from the Koin scope it is resolved in, looking up both dependencies
 * with the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CashierManager> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CashierManager {
        // get fails with a Koin exception when PosNext has no definition under the qualifier.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // getOrNull lets the manager be built without an ActivePosProfileListener; null is handed
        // to the constructor.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CashierManager(posNext, listener)
    }
}
