/*
 * Koin definition producing a SaleManager. It fetches PosNext, which must be bound, and an
 * ActivePosProfileListener, which may be missing, from the scope with one qualifier, and it
 * ignores the call's parameters.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, SaleManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SaleManager {
        val korona = scope.get<PosNext>(qualifier = qualifier)
        // Resolves to null instead of throwing when no listener is bound.
        val posProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return SaleManager(korona, posProfileListener)
    }
}
