package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, CustomerManager>] that creates a CustomerManager instance from a [Scope] object.
 * It is used to create a CustomerManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The CustomerManager instance will have access
 * to a [PosNext] and [ActivePosProfileListener] instance.
 */
class CustomerManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, CustomerManager> {

    /**
     * p2 is never read, so per-injection parameters cannot reach the manager.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): CustomerManager {
        // The qualifier applies to both lookups. A missing first binding raises an exception; a
        // missing second one yields null.
        return CustomerManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
