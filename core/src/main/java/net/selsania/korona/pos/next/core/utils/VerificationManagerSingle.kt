/*
 * Koin definition that creates a VerificationManager from scope bindings chosen by the qualifier
 * passed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VerificationManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, VerificationManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): VerificationManager {
        // The only required dependency; an unbound PosNext makes Koin throw and no manager is
        // created.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // Optional, so the manager can be built in scopes with no ActivePosProfileListener; it
        // then receives null.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return VerificationManager(posNext, listener)
    }
}
