package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition that creates an [ExportManager] from the [PosNext] instance and the optional
 * [ActivePosProfileListener] resolved with the given qualifier.
 *
 * @param qualifier The qualifier used for the dependency injection.
 */
class PosNextExportManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> ExportManager {

    /**
     * Koin's get throws if PosNext is not registered under the qualifier. The
     * ActivePosProfileListener is optional and is passed as null when it is missing.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportManager =
        ExportManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )

}
