package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.manager.TransactionManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, TransactionManager>] that creates a TransactionManager instance from a [Scope] object.
 * It is used to create a TransactionManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The TransactionManager instance will have access
 * to a [PosNext], [ActivePosProfileListener] and a [AutomaticPrintListener] instance.
 */
class TransactionManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, TransactionManager> {

    /**
     * Injection-time parameters in p2 are ignored; only scope bindings are used.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): TransactionManager {
        // Types are inferred from the constructor, so reordering its parameters changes what is
        // resolved. The first lookup throws if unbound; the last two yield null instead.
        return TransactionManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
