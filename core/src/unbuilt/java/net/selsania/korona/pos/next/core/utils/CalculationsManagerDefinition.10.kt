/*
 * Builds a CalculationsManager for Koin. invoke pulls the PosNext and an optional
 * ActivePosProfileListener from the scope, both under the one qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier decides which registered PosNext and listener this definition uses, so definitions
 * made with different qualifiers build managers tied to their own instances.
 */
internal class CalculationsManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CalculationsManager {
    /**
     * get throws if no PosNext is registered under the qualifier. getOrNull passes null to the
     * manager when no listener is registered.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): CalculationsManager = CalculationsManager(
        scope.get<PosNext>(qualifier = qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
    )
}
