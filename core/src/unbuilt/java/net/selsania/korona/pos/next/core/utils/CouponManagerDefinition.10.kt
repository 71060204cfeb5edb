package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Class used to define a instance of the Manager
 * with DI.
 *
 * @param qualifier  The qualifier variable, used to resolve the dependency.
 */
class CouponManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CouponManager {

    /**
     * Invoke function to construct the instance of the manager.
     *
     * @param scope Scope of the current DI environment
     * @param definitionParameters ParametersHolder of the current DI environment
     *
     * @return CouponManager An instance of CouponManager.
     */
    override fun invoke(scope: Scope, definitionParameters: ParametersHolder): CouponManager {
        // The definitionParameters are ignored, and both values come from the scope under the same
        // qualifier. A missing PosNext makes resolution throw, while a missing
        // ActivePosProfileListener gives the CouponManager a null listener.
        return CouponManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
