package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class VoucherManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> VoucherManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return VoucherManager An instance of VoucherManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): VoucherManager {
        // The call-time parameters given to the definition are not read, and everything comes from
        // the scope under the one qualifier. A missing ActivePosProfileListener becomes null,
        // while a missing PosNext aborts the resolution.
        return VoucherManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
