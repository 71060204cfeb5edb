/*
 * Constructs a SaleManager inside a Koin scope, with PosNext required and ActivePosProfileListener
 * optional, both resolved under the factory's qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> SaleManager {
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): SaleManager {
        val posNext = params.get<PosNext>(qualifier = qualifier)
        // This is null when no listener is bound under the qualifier, and the SaleManager then
        // receives null.
        val activeProfileListener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return SaleManager(
            posNext,
            activeProfileListener
        )
    }
}
