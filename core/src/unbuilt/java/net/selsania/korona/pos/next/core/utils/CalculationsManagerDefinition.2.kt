/*
 * Creates a CalculationsManager from a Koin scope, using a required PosNext and an optional
 * ActivePosProfileListener resolved under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> CalculationsManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CalculationsManager {
        val posNext: PosNext = scope.get(qualifier)
        // getOrNull turns a missing binding into null instead of an error, so the manager is
        // constructed whether or not a profile listener is registered.
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return CalculationsManager(posNext, activePosProfileListener)
    }
}
