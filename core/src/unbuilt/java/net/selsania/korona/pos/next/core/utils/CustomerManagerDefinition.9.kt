/*
 * Koin definition that constructs a CustomerManager. The required PosNext and the optional
 * ActivePosProfileListener are both resolved from the scope with the qualifier given at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Using one qualifier for both lookups keeps the manager's PosNext and listener from the same
 * qualified group of registrations.
 */
internal class CustomerManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CustomerManager {
    /**
     * If the listener has no registration, getOrNull yields null and the manager is still created.
     * If PosNext has none, get throws and creation fails.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CustomerManager = CustomerManager(
        scope.get<PosNext>(qualifier = qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
    )
}
