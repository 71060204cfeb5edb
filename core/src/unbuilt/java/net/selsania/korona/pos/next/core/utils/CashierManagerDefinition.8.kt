/*
 * Acts as a Koin definition function that creates a CashierManager. It resolves a PosNext and an
 * optional profile listener from the scope under the stored qualifier, and never reads the
 * ParametersHolder argument.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CashierManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, CashierManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CashierManager {
        val korona = scope.get<PosNext>(qualifier = qualifier)
        // getOrNull returns null when no listener is bound, so creation still succeeds without
        // one.
        val posProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CashierManager(korona, posProfileListener)
    }
}
