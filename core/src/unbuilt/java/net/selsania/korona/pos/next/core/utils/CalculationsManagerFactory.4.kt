/*
 * Creates a CalculationsManager for Koin by resolving a PosNext and an optional
 * ActivePosProfileListener from the calling scope, both under the one qualifier given at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> CalculationsManager {
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): CalculationsManager {
        // Koin's get throws when no PosNext is defined under this qualifier, so creation fails
        // instead of passing null.
        val posNext = params.get<PosNext>(qualifier = qualifier)
        val listener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CalculationsManager(
            posNext,
            listener
        )
    }
}
