/*
 * Builds a PosManager from the Koin scope it is invoked with. It pairs the required PosNext with
 * an optional active POS profile listener, both looked up under the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Factory for creating the Pos manager
 */
class PosManagerFactory(private val qualifier: Qualifier?) : (Scope, ParametersHolder) -> PosManager {
    override fun invoke(scope: Scope, params: ParametersHolder): PosManager {
        // If PosNext is not defined for this qualifier, get throws and no manager is returned.
        val pos: PosNext = scope.get(qualifier = qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier = qualifier)
        val manager = PosManager(pos, activePosProfileListener)

        return manager
    }
}
