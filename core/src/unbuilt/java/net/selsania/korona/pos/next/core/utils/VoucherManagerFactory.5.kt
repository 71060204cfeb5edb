/*
 * Turns a Koin scope into a VoucherManager by fetching the PosNext instance and, if present, the
 * profile listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VoucherManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, VoucherManager> {
    /**
     * Each call builds a new VoucherManager; whether it is shared depends on how the definition is
     * registered.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): VoucherManager =
        VoucherManager(scope.get<PosNext>(qualifier = qualifier), scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
}
