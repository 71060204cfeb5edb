/*
 * Builds an ExportManager for Koin: invoked with a scope, it resolves PosNext and an optional
 * ActivePosProfileListener under the stored qualifier and passes both to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier is fixed per definition instance, so separate instances can target differently
 * qualified PosNext bindings.
 */
class ExportManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, ExportManager> {
    override fun invoke(
        scope: Scope,
        it: ParametersHolder,
    ): ExportManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return ExportManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
