/*
 * Creates a CouponManager each time Koin calls it as a definition, looking up PosNext and the
 * optional profile listener in the supplied scope under its qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CouponManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> CouponManager {

    /**
     * A scope lacking PosNext makes get throw; a scope lacking the listener yields null instead.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): CouponManager {
        return CouponManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
