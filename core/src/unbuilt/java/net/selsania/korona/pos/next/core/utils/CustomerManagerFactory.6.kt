/*
 * Constructs a CustomerManager inside a Koin scope from the PosNext instance and an optional
 * profile listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Holding the qualifier lets one class serve several named definitions, each reading its own
 * dependencies.
 */
class CustomerManagerFactory(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, CustomerManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): CustomerManager =
        CustomerManager(scope.get<PosNext>(qualifier = qualifier), scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
}
