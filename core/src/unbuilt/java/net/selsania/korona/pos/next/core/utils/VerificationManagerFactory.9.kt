/*
 * Creates a VerificationManager for Koin by fetching a PosNext and, if bound, an
 * ActivePosProfileListener from the given scope under the qualifier captured by the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VerificationManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> VerificationManager {
    override fun invoke(scope: Scope, params: ParametersHolder): VerificationManager {
        val posNext = scope.get<PosNext>(qualifier)
        // getOrNull makes this dependency optional, and a missing binding becomes null.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        return VerificationManager(posNext, listener)
    }
}
