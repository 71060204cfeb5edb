package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CouponManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, CouponManager>] that creates a CouponManager instance from a [Scope] object.
 * It is used to create a CouponManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The CouponManager instance will have access
 * to a [PosNext] and [ActivePosProfileListener] instance.
 */
class CouponManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, CouponManager> {

    /**
     * Injection-time parameters are discarded; each call reads bindings from p1.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): CouponManager {
        // Positional order must match the constructor. The first argument is required and throws
        // when unbound. The second is optional and null when unbound.
        return CouponManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
