/*
 * Constructs a NumberParserManager for Koin: invoke resolves PosNext and an optional
 * ActivePosProfileListener from the scope, both under the qualifier stored at construction, and
 * returns a new manager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * NumberParserManagerDefinition
 *
 * Definition for resolving the [NumberParserManager] with all dependencies.
 */
class NumberParserManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> NumberParserManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NumberParserManager {
        // Required dependency; get throws if no PosNext is bound for this qualifier.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // An unbound listener resolves to null instead of failing.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return NumberParserManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
