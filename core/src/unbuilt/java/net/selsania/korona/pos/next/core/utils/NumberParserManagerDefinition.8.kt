/*
 * Creates a NumberParserManager for a Koin scope. PosNext and an optional ActivePosProfileListener
 * are both resolved under the qualifier this definition was constructed with.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Definition for creation of a NumberParserManager.
 */
class NumberParserManagerDefinition(
        private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> NumberParserManager) {
    /**
     * If PosNext is not bound for this qualifier, scope.get throws; if the listener is not bound,
     * it is passed on as null.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): NumberParserManager {
        return NumberParserManager(
                posNext = scope.get<PosNext>(qualifier = qualifier),
                activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
