/*
 * Creates a CashierManager inside a Koin scope, fetching its PosNext and optional
 * ActivePosProfileListener under the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CashierManagerProvider(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CashierManager> {
    /**
     * PosNext is mandatory, so resolution fails with a Koin exception when it is absent; an
     * unbound listener simply arrives as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        CashierManager(
            scope.get<PosNext>(PosNext::class, qualifier, null),
            scope.getOrNull<ActivePosProfileListener>(ActivePosProfileListener::class, qualifier, null),
        )
}
