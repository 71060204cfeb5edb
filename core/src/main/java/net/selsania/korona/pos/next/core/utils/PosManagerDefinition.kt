/*
 * Resolves the dependencies of a PosManager from a Koin scope and constructs it, with PosNext
 * required and the ActivePosProfileListener allowed to be absent.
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
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosManager {
        // PosNext is looked up first, so if it is not registered under the qualifier, Koin throws
        // and the listener lookup never happens.
        val posNext: PosNext = scope.get(qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return PosManager(posNext, activePosProfileListener)
    }
}
