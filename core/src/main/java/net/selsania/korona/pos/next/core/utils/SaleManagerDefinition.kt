/*
 * Constructs a SaleManager inside a Koin scope, resolving PosNext as mandatory and
 * ActivePosProfileListener as optional under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> SaleManager {
    /**
     * Koin calls this to resolve the definition, and any parameters supplied at injection time are
     * not read.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SaleManager {
        val posNext: PosNext = scope.get(qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return SaleManager(posNext, activePosProfileListener)
    }
}
