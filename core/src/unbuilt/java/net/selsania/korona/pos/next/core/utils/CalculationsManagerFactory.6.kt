package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * This class is a [Function2<Scope, ParametersHolder, CalculationsManager>] that creates a CalculationsManager instance from a [Scope] object.
 * It is used to create a CalculationsManager object based on the [Scope] object and [Qualifier] parameters,
 * in order to facilitate dependency injection. The CalculationsManager instance will have access
 * to a [PosNext] and [ActivePosProfileListener] instance.
 */
class CalculationsManagerFactory(
    private val qualifier: Qualifier,
) :  Function2<Scope, ParametersHolder, CalculationsManager> {

    /**
     * Resolves from p1 alone; any parameters in p2 are ignored.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): CalculationsManager {
        // Argument types come from the constructor signature. The first lookup throws if unbound.
        // The second returns null, so that constructor parameter must be nullable.
        return CalculationsManager(
            p1.get(qualifier = qualifier),
            p1.getOrNull(qualifier = qualifier)
        )
    }
}
