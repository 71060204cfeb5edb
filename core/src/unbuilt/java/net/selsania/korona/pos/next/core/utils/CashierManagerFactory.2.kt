/*
 * Produces a CashierManager by resolving a required PosNext and an optional
 * ActivePosProfileListener from the given Koin scope under a fixed qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Typed as a Function2 of Scope and ParametersHolder, which is the shape of a Koin definition
 * lambda, so an instance can be handed to a definition directly.
 */
class CashierManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CashierManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CashierManager {

        return CashierManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            )
        )
    }

}
