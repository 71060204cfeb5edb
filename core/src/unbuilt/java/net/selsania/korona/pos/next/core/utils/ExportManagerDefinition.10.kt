/*
 * Supplies Koin with a factory that builds an ExportManager from the PosNext and optional
 * ActivePosProfileListener bound under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ExportManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> ExportManager {
    /**
     * Each call constructs a new ExportManager; the listener may be null, but PosNext must resolve
     * or get throws.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportManager {
        return ExportManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
