/*
 * Acts as the Koin definition for VoucherManager: every invoke builds a new instance from the
 * calling scope, looking up both arguments under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VoucherManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, VoucherManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): VoucherManager {
        // Only PosNext is mandatory here, and getOrNull yields null for a missing
        // ActivePosProfileListener.
        return VoucherManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
