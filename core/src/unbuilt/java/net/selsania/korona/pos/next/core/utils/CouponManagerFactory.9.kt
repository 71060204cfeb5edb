/*
 * Supplies CouponManager instances to Koin; the class has the shape of a definition function
 * taking a Scope and a ParametersHolder, so it can be handed to a factory or single declaration.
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
    override fun invoke(scope: Scope, params: ParametersHolder): CouponManager {
        val posNext = scope.get<PosNext>(qualifier)
        // Resolved with the same qualifier as PosNext, and null when no listener is bound.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        return CouponManager(posNext, listener)
    }
}
