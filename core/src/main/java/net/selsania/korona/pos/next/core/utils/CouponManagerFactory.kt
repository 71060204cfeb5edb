/*
 * Builds a CouponManager from a Koin scope, looking up its PosNext and its profile listener under
 * the one qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerFactory(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, CouponManager> {
    /**
     * The parameters are never read. If no PosNext is registered under the qualifier, get throws,
     * whereas getOrNull passes null for a missing listener.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CouponManager {
        return CouponManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
