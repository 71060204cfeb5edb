/*
 * Creates a VerificationManager from a Koin scope, taking a PosNext that must resolve and an
 * ActivePosProfileListener that may be missing, both under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VerificationManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, VerificationManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): VerificationManager {

        // PosNext uses get, which fails when no definition matches, while the listener uses
        // getOrNull, so the manager can receive a null listener.
        return VerificationManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            )
        )
    }

}
