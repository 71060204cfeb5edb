package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class CashierManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CashierManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return CashierManager An instance of CashierManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): CashierManager {
        // PosNext is resolved with get, so if no PosNext is registered under this qualifier,
        // resolving the CashierManager fails. The listener uses getOrNull and is passed as null
        // when absent rather than failing.
        return CashierManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
