/*
 * Builds an ExportManager from a Koin scope, pairing the qualified PosNext with an optional active
 * profile listener resolved under the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ExportManagerFactory(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, ExportManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportManager {
        // The qualifier is passed positionally to get, which binds it to the same qualifier
        // parameter that the named argument fills for the listener.
        return ExportManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
