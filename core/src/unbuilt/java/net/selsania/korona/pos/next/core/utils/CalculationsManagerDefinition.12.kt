/*
 * Builds a CalculationsManager for a Koin scope. Its function type lets an instance serve as a
 * definition lambda that resolves PosNext and an optional ActivePosProfileListener under one
 * qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> CalculationsManager {

    /**
     * get fails if no PosNext is bound under the qualifier, while getOrNull passes null when no
     * listener is bound, so only the listener may be absent.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CalculationsManager {
        return CalculationsManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
