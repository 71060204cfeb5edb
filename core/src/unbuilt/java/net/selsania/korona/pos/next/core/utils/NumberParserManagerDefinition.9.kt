/*
 * Builds a NumberParserManager for Koin, pulling posNext and an optional active profile listener
 * from the scope under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [NumberParserManager] definition container class to get qualifier parameter within invoke method
 */
class NumberParserManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> NumberParserManager {

    /**
     * Resolution uses the scope passed in, so the qualifier must name definitions visible from
     * that scope or the posNext lookup fails.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): NumberParserManager {

        return NumberParserManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
