package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, VerificationManager>] that creates a VerificationManager instance from a [Scope] object.
 * It is used to create a VerificationManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The VerificationManager instance will have access
 * to a [PosNext] and [ActivePosProfileListener] instance.
 */
class VerificationManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, VerificationManager> {

    /**
     * Only the scope and qualifier decide the result; p2 is never read.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): VerificationManager {
        // Both lookups use the same qualifier. A missing first binding makes Koin throw; a missing
        // second one passes null to the constructor.
        return VerificationManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
