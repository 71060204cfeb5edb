/*
 * Creates a PosManager inside a Koin scope, resolving both dependencies under the qualifier held
 * by the factory.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class PosManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, PosManager> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PosManager =
        PosManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
}
