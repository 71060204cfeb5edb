/*
 * Resolves a CouponManager's collaborators from a Koin scope and constructs it, matching the
 * scope-and-parameters signature Koin expects.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, CouponManager> {
    /**
     * The listener is looked up under the same qualifier as PosNext, so a listener bound without
     * that qualifier is not found and null is passed.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CouponManager =
        CouponManager(scope.get<PosNext>(qualifier = qualifier), scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
}
