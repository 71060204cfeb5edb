/*
 * Produces a VoucherManager from a Koin scope; the required PosNext and the optional
 * ActivePosProfileListener are both resolved with the qualifier stored when the factory was
 * created.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VoucherManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> VoucherManager {
    override fun invoke(scope: Scope, params: ParametersHolder): VoucherManager {
        // A failure to resolve PosNext propagates as a Koin exception to whoever requested the
        // manager.
        val posNext = scope.get<PosNext>(qualifier)
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        return VoucherManager(posNext, listener)
    }
}
