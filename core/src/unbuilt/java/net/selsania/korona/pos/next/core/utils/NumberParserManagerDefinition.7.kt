/*
 * Wires a NumberParserManager from a Koin scope, requiring posNext and accepting an absent active
 * profile listener, both resolved with the qualifier held by this definition.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class NumberParserManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, NumberParserManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): NumberParserManager {
        // If the scope lacks a posNext definition under the qualifier, get throws and no manager
        // is built.
        return NumberParserManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
