/*
 * Builds an ExportManager from a Koin scope; it has the shape Koin uses for definition lambdas, so
 * it can be registered directly.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ExportManagerFactory(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, ExportManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportManager {
        // Both lookups use the same qualifier, so the listener is only found if it is bound under
        // it; otherwise null is passed.
        return ExportManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
