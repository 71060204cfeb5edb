/*
 * Produces VoucherManager instances as a Koin definition, drawing a PosNext and an optional
 * ActivePosProfileListener from the scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
class VoucherManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, VoucherManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VoucherManager {
        // The qualifier applies to both lookups. Only the PosNext is mandatory, and a missing
        // listener reaches the constructor as null.
        return VoucherManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
