/*
 * Serves as a Koin definition function that produces a CouponManager from the PosNext and the
 * optional ActivePosProfileListener found in the given scope under one qualifier.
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
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): CouponManager {
        // A missing PosNext definition makes get throw, which aborts the creation.
        val posNext = params.get<PosNext>(qualifier = qualifier)
        val listener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CouponManager(
            posNext,
            listener
        )
    }
}
