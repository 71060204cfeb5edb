package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building a TransactionManager; every lookup uses the same qualifier, so all
 * three dependencies come from one qualified set.
 */
class TransactionManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, TransactionManager> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder
    ): TransactionManager {
        // Only PosNext is required here; either listener may be null.
        val posNext = p1.get<PosNext>(qualifier = qualifier)
        val listener = p1.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        val autoPrintListener = p1.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        return TransactionManager(posNext, listener, autoPrintListener)
    }
}
