/*
 * Builds an ExportManager from the calling Koin scope, pairing a required PosNext with an
 * ActivePosProfileListener that may be absent, both under the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ExportManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> ExportManager {
    override fun invoke(scope: Scope, params: ParametersHolder): ExportManager {
        // If no PosNext is bound under the qualifier, this fails with an exception, while a
        // missing listener simply arrives as null. The params argument is not consulted.
        return ExportManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
