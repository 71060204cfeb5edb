/*
 * Resolves dependencies from a Koin scope and returns a new VoucherManager built from them,
 * reading both bindings with one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VoucherManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, VoucherManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): VoucherManager {
        // get throws on a missing PosNext binding instead of returning null.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // A missing listener is tolerated: getOrNull gives null, which goes straight to the
        // constructor.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return VoucherManager(posNext, listener)
    }
}
