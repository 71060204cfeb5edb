/*
 * Builds a TransactionManager from a Koin scope with a required PosNext plus two optional
 * listeners, ActivePosProfileListener and AutomaticPrintListener, all resolved under one
 * qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class TransactionManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, TransactionManager> {

    /**
     * For example, with PosNext and AutomaticPrintListener registered but no
     * ActivePosProfileListener, the manager gets null for that listener and the print listener as
     * found; with PosNext absent, get throws and nothing is built.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): TransactionManager {

        return TransactionManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            ),
            automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(
                AutomaticPrintListener::class,
                qualifier,
                null
            )
        )
    }

}
