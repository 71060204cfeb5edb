/*
 * Constructs a VoucherManager inside a Koin scope from a required PosNext and an optional
 * ActivePosProfileListener, both looked up under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VoucherManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> VoucherManager {
    /**
     * The parameters holder is unused, so values the caller passes at injection time have no
     * effect on the built manager.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): VoucherManager {
        val posNext: PosNext = scope.get(qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return VoucherManager(posNext, activePosProfileListener)
    }
}
