package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class VerificationManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> VerificationManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return VerificationManager An instance of VerificationManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): VerificationManager {
        // Only PosNext is required, and scope.get throws if it is not registered under the
        // qualifier. The ActivePosProfileListener is optional, so a scope without one still yields
        // a VerificationManager with a null listener.
        return VerificationManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
