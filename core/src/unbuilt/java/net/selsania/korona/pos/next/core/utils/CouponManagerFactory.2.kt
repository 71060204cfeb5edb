/*
 * Supplies a CouponManager to Koin as a callable definition, fetching its dependencies from the
 * scope under a single stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> CouponManager {
    /**
     * The same qualifier serves both lookups, so posNext and the listener must be registered under
     * it to be found.
     */
    override fun invoke(single: Scope, it: ParametersHolder): CouponManager = CouponManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
