/*
 * Produces a TransactionManager from a Koin scope, with PosNext required and both the profile
 * listener and the automatic-print listener optional, all looked up under the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, TransactionManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): TransactionManager {
        // Koin throws here when no PosNext is bound for the qualifier, before any listener is
        // looked up.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        // Independent of the profile listener lookup; a scope may supply one listener and not the
        // other, and each missing one is passed as null.
        val autoPrintListener = scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        return TransactionManager(posNext, listener, autoPrintListener)
    }
}
