/*
 * Supplies CouponManager instances to Koin by resolving a required PosNext and an optional
 * ActivePosProfileListener from the calling scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CouponManagerProvider(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CouponManager> {
    /**
     * The same qualifier selects both dependencies, so a listener bound under another qualifier is
     * not found and null is passed instead.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        CouponManager(
            scope.get<PosNext>(PosNext::class, qualifier, null),
            scope.getOrNull<ActivePosProfileListener>(ActivePosProfileListener::class, qualifier, null)
        )
}
