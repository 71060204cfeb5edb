/*
 * Supplies Koin with a factory that builds a PosManager from the PosNext and optional
 * ActivePosProfileListener bound under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> PosManager {
    /**
     * Parameters are ignored; PosNext is required and get throws if it is absent, while an absent
     * ActivePosProfileListener is passed as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosManager {
        return PosManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
