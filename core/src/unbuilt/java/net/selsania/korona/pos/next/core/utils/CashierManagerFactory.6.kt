package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, CashierManager>] that creates a CashierManager instance from a [Scope] object.
 * It is used to create a CashierManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The CashierManager instance will have access
 * to a [PosNext] and [ActivePosProfileListener] instance.
 */
class CashierManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, CashierManager> {

    /**
     * p2 is ignored; resolution depends only on the scope and qualifier.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): CashierManager {
        // Koin throws if the first dependency is not bound under the qualifier; the second
        // resolves to null when absent.
        return CashierManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
