/*
 * A Koin factory for VerificationManager that reads PosNext and an optional
 * ActivePosProfileListener from the invoking scope, qualified by the value passed to the
 * constructor.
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
    override fun invoke(
        params: Scope,
        parameters: ParametersHolder
    ): VerificationManager {
        // This lookup is strict, so an unregistered PosNext raises an exception from Koin instead
        // of yielding null.
        val posNext = params.get<PosNext>(qualifier = qualifier)
        val listener = params.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return VerificationManager(
            posNext,
            listener
        )
    }
}
