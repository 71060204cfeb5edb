/*
 * Koin definition for a CashierManager. Each invoke resolves the qualified PosNext and, if one is
 * present, the qualified ActivePosProfileListener, then passes both to the manager's constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The single qualifier field is used for both lookups, so the PosNext and the listener always come
 * from the same qualified registration set.
 */
internal class CashierManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CashierManager {
    /**
     * A missing PosNext makes get throw, so no manager is built. A missing listener only yields
     * null as the second argument.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CashierManager = CashierManager(
        scope.get<PosNext>(qualifier = qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
    )
}
