/*
 * Builds an ExportManager from a Koin scope by resolving the PosNext client and the optional
 * active POS profile listener under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ExportManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, ExportManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ExportManager {
        // Resolved with get, so a missing client makes Koin throw and no ExportManager is created.
        val client = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return ExportManager(
            client,
            activePosProfileListener
        )
    }

}
