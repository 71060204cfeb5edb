/*
 * Builds a PaymentManager for Koin, resolving its dependencies under the qualifier captured when
 * the definition object is created.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [PaymentManager] definition container class to get qualifier parameter within invoke method
 */
class PaymentManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> PaymentManager {

    override fun invoke(scope: Scope, params: ParametersHolder): PaymentManager {

        // posNext must resolve or get throws; getOrNull leaves the active profile listener null
        // when no matching definition is registered.
        return PaymentManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
