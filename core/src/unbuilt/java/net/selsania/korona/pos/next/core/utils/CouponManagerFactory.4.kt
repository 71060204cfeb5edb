/*
 * Builds a CouponManager whenever Koin invokes this definition, pulling its dependencies from the
 * resolving scope under one shared qualifier rather than from passed parameters.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> CouponManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CouponManager {
        // Argument order follows the constructor: the required PosNext first, then the nullable
        // listener from getOrNull.
        return CouponManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
