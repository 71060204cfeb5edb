/*
 * Serves as the Koin factory for SaleManager, resolving a required PosNext and an optional
 * ActivePosProfileListener from the invoking scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class SaleManagerProvider(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, SaleManager> {
    /**
     * A missing PosNext under this qualifier raises a Koin exception, whereas a missing listener
     * is passed to SaleManager as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        SaleManager(
            scope.get<PosNext>(PosNext::class, qualifier, null),
            scope.getOrNull<ActivePosProfileListener>(ActivePosProfileListener::class, qualifier, null)
        )
}
