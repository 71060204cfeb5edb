/*
 * Serves as a Koin definition that creates a VerificationManager, resolving PosNext strictly and
 * ActivePosProfileListener leniently under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VerificationManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, VerificationManager> {

    override fun invoke(scope: Scope, params: ParametersHolder): VerificationManager {
        // A null qualifier targets the default bindings, and if no listener exists,
        // VerificationManager receives null as its second argument rather than an error.
        return VerificationManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
