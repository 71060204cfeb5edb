/*
 * Koin definition that constructs a PosManager from a PosNext and, when one is bound, an
 * ActivePosProfileListener, both resolved in the caller's scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> PosManager {
    /**
     * An unbound PosNext under the qualifier makes get throw.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = PosManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
}
