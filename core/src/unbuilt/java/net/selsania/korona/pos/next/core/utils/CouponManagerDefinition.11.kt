/*
 * Acts as a Koin factory function for CouponManager, resolving its two dependencies from the
 * calling scope with the single qualifier stored at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CouponManager {

    /**
     * Resolution follows constructor order: PosNext via get, which throws when unbound, then
     * ActivePosProfileListener via getOrNull, which yields null instead of failing.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CouponManager {
        return CouponManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
