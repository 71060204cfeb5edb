/*
 * Builds a VoucherManager for Koin. The Function2 over Scope and ParametersHolder matches a Koin
 * definition lambda, and each invoke looks up both constructor arguments under the qualifier
 * supplied at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/*
 * Koin definition that builds a VoucherManager from the scope; the listener is optional.
 */
class VoucherManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, VoucherManager> {

    /**
     * A missing PosNext makes get throw. A missing ActivePosProfileListener yields null, and
     * construction still proceeds.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VoucherManager {
        return VoucherManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
