/*
 * Creates a PaymentManager from a Koin scope, with PosNext as a required lookup and
 * ActivePosProfileListener as an optional one.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The instance matches Koin's definition shape, a function of scope and parameters, and the stored
 * qualifier is applied to both lookups, so a null qualifier means the unqualified bindings are
 * used.
 */
class PaymentManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> PaymentManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PaymentManager {
        val posNext: PosNext = scope.get(qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return PaymentManager(posNext, activePosProfileListener)
    }
}
