/*
 * Makes a VerificationManager as a Koin factory, resolving its dependencies from the invoking
 * scope with the stored qualifier, where null selects the default bindings.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class VerificationManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> VerificationManager {

    /**
     * PosNext must exist or get throws; the listener may be absent and then arrives as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): VerificationManager {
        return VerificationManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
