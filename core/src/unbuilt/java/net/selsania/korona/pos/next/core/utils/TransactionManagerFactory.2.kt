/*
 * Koin definition that builds a TransactionManager from a required PosNext, an optional
 * ActivePosProfileListener and an optional AutomaticPrintListener, all looked up under the same
 * qualifier and passed in that order.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, TransactionManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): TransactionManager {
        val posManager = scope.get(PosNext::class, qualifier, null) as PosNext
        // Both listener lookups use getOrNull with nullable casts, so either may reach the
        // constructor as null when unbound; only the PosNext lookup above can make resolution
        // fail.
        val activePosProfileListener =
            scope.getOrNull(ActivePosProfileListener::class, qualifier, null) as ActivePosProfileListener?
        return TransactionManager(
            posManager,
            activePosProfileListener,
            scope.getOrNull(
                AutomaticPrintListener::class,
                qualifier,
                null
            ) as AutomaticPrintListener?
        )
    }
}
