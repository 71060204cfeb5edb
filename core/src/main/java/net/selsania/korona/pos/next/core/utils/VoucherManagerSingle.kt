package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building a VoucherManager from the PosNext and listener bound under this
 * qualifier.
 */
class VoucherManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, VoucherManager> {
    override fun invoke(
        p1: Scope,
        p2: ParametersHolder
    ): VoucherManager {
        // PosNext must be bound or resolution throws; the listener is optional.
        val posNext = p1.get<PosNext>(qualifier = qualifier)
        val listener = p1.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return VoucherManager(posNext, listener)
    }
}
