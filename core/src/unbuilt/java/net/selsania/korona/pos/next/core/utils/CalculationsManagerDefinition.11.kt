package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class CalculationsManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CalculationsManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return CalculationsManager An instance of CalculationsManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): CalculationsManager {
        // Both lookups use the qualifier passed at construction, so this definition never picks up
        // a PosNext or listener registered under another qualifier. Without a listener the manager
        // is still built and receives null.
        return CalculationsManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
