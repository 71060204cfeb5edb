package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, VoucherManager>] that creates a VoucherManager instance from a [Scope] object.
 * It is used to create a VoucherManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The VoucherManager instance will have access
 * to a [PosNext] and [ActivePosProfileListener] instance.
 */
class VoucherManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, VoucherManager> {

    /**
     * p2 is unused, so parameters supplied with the injection request are dropped.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): VoucherManager {
        // The first argument is required and throws when nothing is bound under the qualifier. The
        // second is optional and becomes null.
        return VoucherManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
