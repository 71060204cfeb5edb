/*
 * Builds a PosManager from a Koin scope, using the PosNext and the optional
 * ActivePosProfileListener that are registered under the qualifier this factory holds.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> PosManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PosManager {
        // Bindings under any other qualifier are not seen. Without a PosNext the call throws, and
        // without a listener it passes null.
        return PosManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
