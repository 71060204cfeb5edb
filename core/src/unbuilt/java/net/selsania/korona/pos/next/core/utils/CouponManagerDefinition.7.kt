/*
 * Creates a CouponManager each time Koin invokes this definition. It pulls a PosNext that must
 * exist and an ActivePosProfileListener that may be absent, both keyed by the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, CouponManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CouponManager {
        // A missing PosNext binding makes this throw, so no manager is created.
        val korona = scope.get<PosNext>(qualifier = qualifier)
        val posProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CouponManager(korona, posProfileListener)
    }
}
