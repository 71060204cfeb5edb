/*
 * Serves as the Koin definition for ExportManager, fetching a PosNext and, if present, an
 * ActivePosProfileListener with one shared qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
class ExportManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, ExportManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportManager {
        // A missing PosNext makes get throw. The listener lookup tolerates absence and yields
        // null. The parametersHolder is left unused.
        return ExportManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
