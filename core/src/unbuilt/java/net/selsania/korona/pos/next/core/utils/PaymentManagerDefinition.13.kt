/*
 * Koin definition function that builds a PaymentManager, fetching both dependencies from the scope
 * under one shared qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PaymentManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, PaymentManager> {

    /**
     * A missing posNext makes get throw; a missing listener is simply null.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): PaymentManager {
        return PaymentManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier)
        )
    }

}
