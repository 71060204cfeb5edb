/*
 * Koin definition function that builds a NumberParserManager, resolving its dependencies in the
 * scope under the qualifier supplied at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class NumberParserManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, NumberParserManager> {

    /**
     * The type for each lookup is inferred from the constructor parameter; posNext must resolve,
     * but the listener may be null.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): NumberParserManager {
        return NumberParserManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier)
        )
    }
}
