/*
 * Creates an ExportManager whenever Koin invokes this definition, reading PosNext and, if present,
 * an ActivePosProfileListener from the supplied scope using the qualifier captured at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.jvm.functions.Function2
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ExportManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, ExportManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportManager {
        // Must succeed: Koin's get raises an exception rather than returning null when PosNext is
        // missing.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return ExportManager(
            posNext,
            activePosProfileListener,
        )
    }
}
