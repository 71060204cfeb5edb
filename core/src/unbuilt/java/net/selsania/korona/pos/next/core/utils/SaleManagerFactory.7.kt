package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, SaleManager>] that creates a SaleManager instance from a [Scope] object.
 * It is used to create a SaleManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The SaleManager instance will have access
 * to a [PosNext] and [ActivePosProfileListener] instance.
 */
class SaleManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, SaleManager> {

    /**
     * Each call resolves its dependencies from the given scope; p2 is unused.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): SaleManager {
        // The first argument must be bound under the qualifier or Koin throws; the second is null
        // when unbound.
        return SaleManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
