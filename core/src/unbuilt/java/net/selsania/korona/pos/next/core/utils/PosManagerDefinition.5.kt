/*
 * Builds a PosManager when Koin calls this object as a definition, resolving PosNext and an
 * optional ActivePosProfileListener from the scope under one fixed qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * PosManagerDefinition
 *
 * Definition for resolving the [PosManager] with all dependencies.
 */
class PosManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> PosManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PosManager {
        // Mandatory lookup: Koin's get throws if PosNext is unbound here.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // Null when the listener is not bound under this qualifier.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return PosManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
