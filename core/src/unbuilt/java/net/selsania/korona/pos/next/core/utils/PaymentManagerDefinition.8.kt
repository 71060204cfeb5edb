/*
 * Creates a PaymentManager from a Koin scope, resolving posNext and an optional profile listener
 * with the single qualifier this definition was built with.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PaymentManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, PaymentManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PaymentManager {
        // Passing qualifier positionally fills get's first parameter, so this is the same
        // qualified lookup as the named form used elsewhere.
        return PaymentManager(
            posNext = scope.get(qualifier),
            activePosProfileListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
