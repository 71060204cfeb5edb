/*
 * Creates a CashierManager when Koin calls this object as a definition, pulling a PosNext and an
 * optional profile listener from the scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.CashierManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@Suppress("UNCHECKED_CAST")
class CashierManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, CashierManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CashierManager {
        // Both lookups use the same qualifier. Only the listener may be absent, and then the
        // manager gets null.
        return CashierManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
