/*
 * Provides VoucherManager to Koin as a (Scope, ParametersHolder) function that fetches PosNext and
 * an optional ActivePosProfileListener from the scope under its stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VoucherManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> VoucherManager {

    /**
     * Of the two lookups only PosNext must be bound, since get requires it; the listener falls
     * back to null through getOrNull.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): VoucherManager {
        return VoucherManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
