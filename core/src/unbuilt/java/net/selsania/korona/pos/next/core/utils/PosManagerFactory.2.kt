/*
 * Koin definition creating a PosManager from the scope's PosNext and, if bound, its
 * ActivePosProfileListener, using the same qualifier for both lookups.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, PosManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): PosManager {
        val posManager = scope.get(PosNext::class, qualifier, null) as PosNext
        // getOrNull returns null when no listener is bound, so PosManager must accept a missing
        // listener.
        return PosManager(posManager, scope.getOrNull(ActivePosProfileListener::class, qualifier, null))
    }
}
