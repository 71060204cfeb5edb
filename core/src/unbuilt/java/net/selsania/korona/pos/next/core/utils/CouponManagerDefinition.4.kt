/*
 * Gives Koin a factory for CouponManager, resolving both constructor arguments from the requesting
 * scope with the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CouponManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, CouponManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CouponManager {
        // A null qualifier means both lookups match the unqualified binding of each type.
        return CouponManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
