/*
 * Provides a NumberParserManager as a Koin definition, pulling posNext and an optional profile
 * listener from the scope by qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class NumberParserManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> NumberParserManager {
    /**
     * Both lookups share the stored qualifier; get makes posNext required, and getOrNull allows a
     * null listener.
     */
    override fun invoke(single: Scope, it: ParametersHolder): NumberParserManager = NumberParserManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
