/*
 * Builds a TransactionManager from a Koin scope: PosNext must be registered, while the
 * ActivePosProfileListener and AutomaticPrintListener are each looked up optionally, all under the
 * same qualifier, and handed to the constructor in that order.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> TransactionManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TransactionManager {
        val posNext: PosNext = scope.get(qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)
        // This returns null when no print listener is bound under the qualifier, and the manager
        // is then built with a null third argument.
        val automaticPrintListener: AutomaticPrintListener? = scope.getOrNull(qualifier)

        return TransactionManager(posNext, activePosProfileListener, automaticPrintListener)
    }
}
