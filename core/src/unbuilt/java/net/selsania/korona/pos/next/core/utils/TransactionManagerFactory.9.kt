/*
 * Assembles a TransactionManager from the Koin scope using one qualifier for every lookup; PosNext
 * must be present, while the profile listener and the AutomaticPrintListener are each optional and
 * passed on as null when unbound.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> TransactionManager {
    override fun invoke(scope: Scope, params: ParametersHolder): TransactionManager {
        val posNext = scope.get<PosNext>(qualifier)
        val posListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        // Resolved under the same qualifier as the others, so a print listener registered with a
        // different qualifier is not found here.
        val printerListener = scope.getOrNull<AutomaticPrintListener>(qualifier)
        return TransactionManager(posNext, posListener, printerListener)
    }
}
