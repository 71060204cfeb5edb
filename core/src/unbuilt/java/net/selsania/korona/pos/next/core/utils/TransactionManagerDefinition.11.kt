/*
 * Acts as a Koin definition function for TransactionManager, resolving PosNext and two listeners
 * from the given scope under the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> TransactionManager {

    /**
     * PosNext comes from get and must be bound; the profile and automatic print listeners come
     * from getOrNull, so either or both can reach TransactionManager as null without failing
     * resolution.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): TransactionManager {
        return TransactionManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier),
        )
    }
}
