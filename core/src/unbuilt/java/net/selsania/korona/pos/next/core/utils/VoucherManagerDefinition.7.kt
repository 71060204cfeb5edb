/*
 * Builds a VoucherManager for Koin each time it is invoked, taking PosNext and the optional
 * profile listener from the supplied scope under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class VoucherManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> VoucherManager {

    /**
     * An absent PosNext makes get throw, whereas an absent listener becomes null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): VoucherManager {
        return VoucherManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
