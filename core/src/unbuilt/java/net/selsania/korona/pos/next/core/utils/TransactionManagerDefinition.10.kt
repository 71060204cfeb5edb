package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class TransactionManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> TransactionManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return TransactionManager An instance of TransactionManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): TransactionManager {
        // Arguments are positional: PosNext, then the profile listener, then the print listener.
        // Either listener may be null when it is not registered under this qualifier. PosNext must
        // be registered, or the resolution throws.
        return TransactionManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        )
    }
}
