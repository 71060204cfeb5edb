/*
 * Supplies Koin with a CustomerManager factory: invoking it with a scope pulls a required PosNext
 * and an optional ActivePosProfileListener from that scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CustomerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Both lookups use the wrapped qualifier. A null qualifier reads the unqualified definitions, and
 * a non-null one only matches definitions registered under it.
 */
@JvmInline
value class CustomerManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, CustomerManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CustomerManager {
        return CustomerManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
