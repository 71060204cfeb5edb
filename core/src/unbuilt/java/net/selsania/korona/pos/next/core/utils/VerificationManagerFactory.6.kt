/*
 * Produces a VerificationManager for a Koin definition, taking PosNext and an optional profile
 * listener from the scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class VerificationManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, VerificationManager> {
    /**
     * A null qualifier makes both lookups use default unqualified bindings. PosNext must exist,
     * but the listener may be absent.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): VerificationManager =
        VerificationManager(scope.get<PosNext>(qualifier = qualifier), scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier))
}
