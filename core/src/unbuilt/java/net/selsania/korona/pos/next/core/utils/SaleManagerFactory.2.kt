/*
 * Koin definition creating a SaleManager with a required PosNext and an optional
 * ActivePosProfileListener, each resolved from the scope under the given qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, SaleManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): SaleManager {
        // Fails with an exception when no PosNext is bound, so the SaleManager is never
        // constructed without one.
        val posManager = scope.get(PosNext::class, qualifier, null) as PosNext
        return SaleManager(posManager, scope.getOrNull(ActivePosProfileListener::class, qualifier, null))
    }
}
