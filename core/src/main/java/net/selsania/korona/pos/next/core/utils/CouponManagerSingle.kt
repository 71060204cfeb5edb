/*
 * Koin definition function producing a CouponManager; its Function2 signature matches Koin's
 * definition type, so it can be passed where a definition lambda is expected.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CouponManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): CouponManager {
        // PosNext must be registered under the same qualifier or resolution throws.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // An absent listener becomes null rather than an error.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CouponManager(posNext, listener)
    }
}
