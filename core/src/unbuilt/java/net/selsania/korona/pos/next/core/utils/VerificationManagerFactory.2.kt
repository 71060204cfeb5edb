/*
 * Koin definition that creates a VerificationManager from the PosNext bound in the scope and an
 * ActivePosProfileListener if one exists, both under the factory's qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier is fixed when the factory is created and applies to every invocation.
 */
class VerificationManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, VerificationManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): VerificationManager {
        val posManager = scope.get(PosNext::class, qualifier, null) as PosNext
        return VerificationManager(posManager, scope.getOrNull(ActivePosProfileListener::class, qualifier, null))
    }
}
