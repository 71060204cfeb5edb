/*
 * Resolves a required PosNext and an optional ActivePosProfileListener from a Koin scope and wraps
 * them in a new CouponManager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Used for both lookups, so each dependency must be registered under this same qualifier; a
 * listener bound under another qualifier is not found and arrives as null.
 */
class CouponManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CouponManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CouponManager {

        return CouponManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            )
        )
    }

}
