/*
 * Definition function Koin calls to build an ExportManager, pulling PosNext and an optional
 * ActivePosProfileListener from the given scope under one fixed qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * ExportManagerDefinition
 *
 * Definition for resolving the [ExportManager] with all dependencies.
 */
class ExportManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> ExportManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportManager {
        // A missing PosNext makes get throw, so no manager is built.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // getOrNull returns null when unbound; that null is handed to the manager.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return ExportManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
