package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class ProducerManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> ProducerManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return ProducerManager An instance of ProducerManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): ProducerManager {
        // PosNext is required: scope.get throws when nothing is registered under this qualifier,
        // so the manager is never built without it. Both listeners are optional and are passed as
        // null when absent. All three lookups share the one qualifier.
        return ProducerManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            scope.getOrNull<ExternalSystemCallListener>(qualifier = qualifier)
        )
    }
}
