/*
 * Supplies a VoucherManager to Koin by fetching a required PosNext and an optional
 * ActivePosProfileListener from the calling scope with a fixed qualifier.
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
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): VoucherManager {
        val posNext = params.get<PosNext>(qualifier = qualifier)
        // A missing listener definition results in null, which is passed on as the second
        // constructor argument.
        val listener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return VoucherManager(
            posNext,
            listener
        )
    }
}
