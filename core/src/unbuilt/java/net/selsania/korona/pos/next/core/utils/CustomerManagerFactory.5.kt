/*
 * Builds a CustomerManager when Koin invokes this function, looking up PosNext and an
 * ActivePosProfileListener in the supplied scope with the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CustomerManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> CustomerManager {
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): CustomerManager {
        val posNext = params.get<PosNext>(qualifier = qualifier)
        // The listener is optional here, so a missing definition resolves to null and is passed
        // through as such.
        val listener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CustomerManager(
            posNext,
            listener
        )
    }
}
