/*
 * Builds a TransactionManager from a Koin scope, requiring PosNext and optionally taking an
 * ActivePosProfileListener and an AutomaticPrintListener, each found under the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class TransactionManagerProvider(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, TransactionManager> {
    /**
     * get throws if PosNext is unbound for the qualifier; the two listeners use getOrNull, so each
     * independently becomes null when nothing is registered for it.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        TransactionManager(
            scope.get<PosNext>(PosNext::class, qualifier, null),
            scope.getOrNull<ActivePosProfileListener>(ActivePosProfileListener::class, qualifier, null),
            scope.getOrNull<AutomaticPrintListener>(AutomaticPrintListener::class, qualifier, null)
        )
}
