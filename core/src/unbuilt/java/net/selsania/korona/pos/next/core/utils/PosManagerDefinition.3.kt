/*
 * Koin definition producing a PosManager. The parameters are ignored, and both dependencies come
 * from the scope under the qualifier given in the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, PosManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosManager {
        val pos = scope.get<PosNext>(qualifier = qualifier)
        // When no listener is registered under the qualifier, null is passed straight through.
        return PosManager(pos, scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
    }
}
