/*
 * Gives Koin a VerificationManager factory that resolves its two constructor arguments from the
 * invoking scope with the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VerificationManagerDefinition(
    private val qualifier: Qualifier?,
) : Function2<Scope, ParametersHolder, VerificationManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): VerificationManager {
        // Creation fails if PosNext is not bound, and an unbound profile listener is passed as
        // null.
        return VerificationManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
