/*
 * Provides VerificationManager instances to Koin by fetching a PosNext and, when one is bound, an
 * ActivePosProfileListener under the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class VerificationManagerProvider(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, VerificationManager> {
    /**
     * Construction fails with a Koin exception only when PosNext cannot be resolved; an absent
     * listener is handed over as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        VerificationManager(
            scope.get<PosNext>(PosNext::class, qualifier, null),
            scope.getOrNull<ActivePosProfileListener>(ActivePosProfileListener::class, qualifier, null)
        )
}
