/*
 * Provides the EndOfDayStatementManager for a Koin definition, drawing posNext and the active POS
 * profile listener from the scope by qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.EndOfDayStatementManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EndOfDayStatementManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> EndOfDayStatementManager {
    /**
     * Resolution fails without a posNext binding under the qualifier, whereas a missing profile
     * listener simply yields null.
     */
    override fun invoke(single: Scope, it: ParametersHolder): EndOfDayStatementManager = EndOfDayStatementManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
