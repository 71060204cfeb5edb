/*
 * Resolves PosNext and an optional ActivePosProfileListener from a Koin scope under a fixed
 * qualifier and hands them to a new SaleManager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SaleManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, SaleManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SaleManager {

        // Named arguments match the constructor by name, so reordering its parameters needs no
        // change here, but renaming them does.
        return SaleManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            )
        )
    }

}
