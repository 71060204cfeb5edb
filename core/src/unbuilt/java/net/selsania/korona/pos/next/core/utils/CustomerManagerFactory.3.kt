/*
 * Builds a CustomerManager from a Koin scope, where PosNext must resolve and
 * ActivePosProfileListener is optional, both under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CustomerManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CustomerManager {

        // Each invocation constructs a fresh CustomerManager; the factory holds only the qualifier
        // and keeps no instance between calls.
        return CustomerManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            )
        )
    }

}
