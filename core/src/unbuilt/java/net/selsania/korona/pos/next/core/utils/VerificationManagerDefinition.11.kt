/*
 * Supplies VerificationManager instances to Koin by resolving its constructor arguments from the
 * calling scope, with every lookup keyed by the one qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VerificationManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> VerificationManager {

    /**
     * A missing PosNext makes get throw; a missing ActivePosProfileListener is tolerated, since
     * getOrNull passes null to the constructor.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): VerificationManager {
        return VerificationManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
