/*
 * Resolves the dependencies of a CashierManager from a Koin scope and constructs it, with every
 * lookup using the qualifier fixed when the factory is built.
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
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): CashierManager {
        val posNext = params.get<PosNext>(qualifier = qualifier)
        // getOrNull yields null when no listener is registered, so the CashierManager is built
        // without one rather than failing.
        val listener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CashierManager(
            posNext,
            listener
        )
    }
}
