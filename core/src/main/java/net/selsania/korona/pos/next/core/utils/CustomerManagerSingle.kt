/*
 * Constructs a CustomerManager from a Koin scope: PosNext is mandatory and the profile listener
 * optional, both keyed by the qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier picks which named PosNext and listener bindings are read from the scope.
 */
class CustomerManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CustomerManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): CustomerManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        // The listener may be null here.
        return CustomerManager(posNext, listener)
    }
}
