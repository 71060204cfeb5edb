/*
 * Creates a SaleManager for Koin. invoke resolves the PosNext that the manager requires and the
 * ActivePosProfileListener it may lack, both looked up by the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.SaleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier is captured once, so every manager this definition builds reads from the same
 * qualified registrations.
 */
internal class SaleManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> SaleManager {
    /**
     * Arguments are passed by position: PosNext first, then the listener or null. get throws if
     * PosNext is unregistered, which aborts construction.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SaleManager = SaleManager(
        scope.get<PosNext>(qualifier = qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
    )
}
