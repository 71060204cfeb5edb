/*
 * Koin definition creating a PaymentManager from the resolving scope with a mandatory PosNext and
 * an optional ActivePosProfileListener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PaymentManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier passed here selects which bindings of both types are used; null means the
 * unqualified ones.
 */
class PaymentManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> PaymentManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = PaymentManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
}
