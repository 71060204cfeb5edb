/*
 * Creates a TransactionManager inside a Koin scope, resolving a required PosNext plus the profile
 * and automatic print listeners, all under the qualifier given to the constructor.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class TransactionManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, TransactionManager> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): TransactionManager =
        TransactionManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        )
}
