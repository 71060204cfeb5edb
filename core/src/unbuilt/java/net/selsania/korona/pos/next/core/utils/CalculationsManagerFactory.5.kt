/*
 * Creates a CalculationsManager from a Koin scope, for use as a definition lambda.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerFactory(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, CalculationsManager> {
    /**
     * PosNext is required, and get throws if it is unbound. The profile listener is optional and
     * becomes null when absent. Both lookups use the same qualifier, which means unqualified
     * bindings when it is null.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CalculationsManager =
        CalculationsManager(scope.get<PosNext>(qualifier = qualifier), scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
}
