/*
 * Koin definition that produces a PosManager from the resolving scope, using the stored qualifier
 * for both lookups.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@JvmInline
value class PosManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, PosManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PosManager {
        // get fails on a missing PosNext binding, while getOrNull turns a missing
        // ActivePosProfileListener into null, so only PosNext is mandatory for construction.
        return PosManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
        )
    }
}
