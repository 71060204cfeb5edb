/*
 * Builds a PosManager from a Koin scope by fetching the PosNext client with get and the active POS
 * profile listener with getOrNull, both under the qualifier held by the factory.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, PosManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PosManager {
        // The client lookup comes first and throws if the client is absent, so in that case the
        // listener is never resolved.
        val client = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return PosManager(
            client,
            activePosProfileListener
        )
    }

}
