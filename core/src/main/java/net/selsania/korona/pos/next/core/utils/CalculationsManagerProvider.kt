/*
 * Builds a CalculationsManager from a Koin scope, serving as the factory function a definition
 * calls each time an instance is requested.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class CalculationsManagerProvider(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CalculationsManager> {
    /**
     * Both lookups use one qualifier; Koin's get throws if no PosNext is bound under it, while
     * getOrNull passes null for a missing ActivePosProfileListener.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        CalculationsManager(
            scope.get<PosNext>(PosNext::class, qualifier, null),
            scope.getOrNull<ActivePosProfileListener>(ActivePosProfileListener::class, qualifier, null)
        )
}
