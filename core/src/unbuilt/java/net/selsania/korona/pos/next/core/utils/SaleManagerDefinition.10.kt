package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class SaleManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> SaleManager {

	/**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return SaleManager An instance of SaleManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): SaleManager {
        // All lookups use the same qualifier, so PosNext and the listener must be registered under
        // it to be found. A missing PosNext fails the resolution, while a missing listener is
        // passed as null.
        return SaleManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
