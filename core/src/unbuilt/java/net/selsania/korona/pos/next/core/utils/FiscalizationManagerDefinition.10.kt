/*
 * Supplies Koin with a factory that builds a FiscalizationManager from the PosNext and optional
 * ActivePosProfileListener bound under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Holding the qualifier as a field lets separate instances resolve dependencies from differently
 * qualified bindings in the same scope.
 */
class FiscalizationManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> FiscalizationManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FiscalizationManager {
        return FiscalizationManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
