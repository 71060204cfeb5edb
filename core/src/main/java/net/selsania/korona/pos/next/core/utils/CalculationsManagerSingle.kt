/*
 * Builds a CalculationsManager for Koin by pulling its dependencies from the resolving scope, all
 * under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class CalculationsManagerSingle(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, CalculationsManager> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CalculationsManager {
        // Required: Koin throws if no PosNext is bound under this qualifier, and no manager is
        // created.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // Optional: a missing listener yields null, which is passed on to the manager as is.
        val listener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return CalculationsManager(posNext, listener)
    }
}
