/*
 * Koin definition creating an ExportManager from a required PosNext and an optional
 * ActivePosProfileListener resolved in the calling scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * A null qualifier makes both lookups target unqualified bindings.
 */
class ExportManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> ExportManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = ExportManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
}
