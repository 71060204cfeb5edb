/*
 * Creates an ExportManager for a Koin scope. It resolves the required PosNext and an optional
 * ActivePosProfileListener under one shared qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of an ExportManager.
 */
class ExportManagerDefinition(
        private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> ExportManager) {
    /**
     * PosNext must be bound, otherwise scope.get throws; the listener comes from getOrNull and is
     * null when absent.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ExportManager {
        return ExportManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
