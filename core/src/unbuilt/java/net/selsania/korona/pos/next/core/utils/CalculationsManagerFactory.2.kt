/*
 * Creates a CalculationsManager from a Koin scope, supplying a PosNext that must be registered and
 * an ActivePosProfileListener that may be absent, both looked up under the qualifier given at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CalculationsManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CalculationsManager {

        // A missing PosNext makes get throw, so no manager is built, while a missing listener only
        // passes null.
        return CalculationsManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            )
        )
    }

}
