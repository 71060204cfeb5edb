/*
 * Resolves PosNext and an optional ActivePosProfileListener from the Koin scope under one
 * qualifier, then passes both to a new ExportManager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Factory for creating the Export manager
 */
class ExportManagerFactory(private val qualifier: Qualifier?) : (Scope, ParametersHolder) -> ExportManager {
    override fun invoke(scope: Scope, params: ParametersHolder): ExportManager {
        val pos: PosNext = scope.get(qualifier = qualifier)
        // getOrNull lets the manager be built even when no listener is registered; in that case
        // the constructor receives null.
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier = qualifier)
        val manager = ExportManager(pos, activePosProfileListener)

        return manager
    }
}
