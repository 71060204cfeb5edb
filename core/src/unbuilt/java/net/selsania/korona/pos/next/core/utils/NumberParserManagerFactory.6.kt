/*
 * Builds a NumberParserManager from a Koin scope, resolving the PosNext client and the optional
 * active POS profile listener under the qualifier passed to the factory.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class NumberParserManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, NumberParserManager> {

    /**
     * Koin calls this whenever the definition must produce an instance, so how often it runs
     * depends on how the definition is registered.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): NumberParserManager {
        val client = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return NumberParserManager(
            client,
            activePosProfileListener
        )
    }

}
