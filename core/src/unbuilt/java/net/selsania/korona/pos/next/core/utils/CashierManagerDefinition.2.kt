/*
 * Builds a CashierManager for Koin from a mandatory PosNext and an optional
 * ActivePosProfileListener, both taken from the calling scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> CashierManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CashierManager {
        // scope.get throws when PosNext cannot be resolved under the qualifier, so construction
        // fails instead of going ahead without that dependency.
        val posNext: PosNext = scope.get(qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return CashierManager(posNext, activePosProfileListener)
    }
}
