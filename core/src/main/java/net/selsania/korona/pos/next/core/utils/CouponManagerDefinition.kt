/*
 * Supplies CouponManager instances to Koin by resolving a PosNext and an optional
 * ActivePosProfileListener from the calling scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
class CouponManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, CouponManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CouponManager {
        // get throws if no PosNext matches the qualifier, while getOrNull returns null for a
        // missing listener. The parametersHolder argument goes unused.
        return CouponManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
