/*
 * Builds a CalculationsManager inside a Koin scope, resolving a PosNext and an optional
 * ActivePosProfileListener under one shared qualifier, so an instance can serve wherever Koin
 * expects a definition function of this shape.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, CalculationsManager> {

    override fun invoke(scope: Scope, params: ParametersHolder): CalculationsManager {
        // get throws when no PosNext is bound under the qualifier, but a missing listener just
        // yields null.
        return CalculationsManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
