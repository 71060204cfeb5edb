/*
 * Creates a VerificationManager inside a Koin scope, looking up both of its dependencies under the
 * qualifier held by the factory.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class VerificationManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, VerificationManager> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): VerificationManager =
        VerificationManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
}
