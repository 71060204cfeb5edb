/*
 * Creates a VerificationManager when Koin asks for it, injecting the required PosNext and an
 * ActivePosProfileListener that is null if none is registered.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier is fixed per instance, so one definition object serves exactly one set of
 * bindings.
 */
class VerificationManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, VerificationManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): VerificationManager {
        val pos = scope.get<PosNext>(qualifier = qualifier)
        return VerificationManager(pos, scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
    }
}
