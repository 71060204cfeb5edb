/*
 * Koin factory for ExportManager: when invoked with the resolving scope, it fetches a PosNext that
 * must exist and an ActivePosProfileListener that may be absent, both under one qualifier, then
 * constructs the manager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@JvmInline
value class ExportManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, ExportManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportManager {
        return ExportManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
