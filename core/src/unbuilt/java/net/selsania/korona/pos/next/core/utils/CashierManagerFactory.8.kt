/*
 * Builds a CashierManager by pulling a PosNext and an optional ActivePosProfileListener from the
 * Koin scope, both keyed by the same stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> CashierManager {
    override fun invoke(scope: Scope, params: ParametersHolder): CashierManager {
        // Koin's get throws when nothing is bound under the qualifier, so a scope without PosNext
        // cannot produce a manager.
        val posNext = scope.get<PosNext>(qualifier)
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        return CashierManager(posNext, listener)
    }
}
