package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class CustomerManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CustomerManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return CustomerManager An instance of CustomerManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): CustomerManager {
        // PosNext and the optional listener must share this qualifier to be found. scope.get fails
        // when PosNext is absent, whereas getOrNull lets the CustomerManager be built with a null
        // listener.
        return CustomerManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
