/*
 * Creates a TransactionManager when Koin invokes this definition. It resolves a required PosNext
 * and an optional ActivePosProfileListener and AutomaticPrintListener from the scope under one
 * stored qualifier, and does not use the resolution parameters.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, TransactionManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TransactionManager {
        val korona = scope.get<PosNext>(qualifier = qualifier)
        val posProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        // If no print listener is bound, null is passed and construction goes ahead. Of the three
        // lookups, only get for PosNext throws on a missing binding.
        val automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        return TransactionManager(
            korona,
            posProfileListener,
            automaticPrintListener
        )
    }
}
