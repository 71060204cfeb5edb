/*
 * Constructs a TransactionManager from the scope: a required PosNext, and an
 * ActivePosProfileListener and an AutomaticPrintListener that are each optional, all resolved with
 * the one stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Sharing one qualifier across the three lookups keeps the PosNext and both listeners from the
 * same qualified registration group.
 */
internal class TransactionManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> TransactionManager {
    /**
     * Each listener is looked up on its own. With only an ActivePosProfileListener registered, for
     * instance, the third argument is null. get throws on a missing PosNext, so no manager is
     * created then.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): TransactionManager = TransactionManager(
        scope.get<PosNext>(qualifier = qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
        scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier),
    )
}
