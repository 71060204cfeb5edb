/*
 * Resolves PosNext and, if present, an ActivePosProfileListener from the scope, using the same
 * qualifier for both, and wraps them in a new ExportManager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building an [ExportManager] with an optional profile listener.
 */
class ExportManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> ExportManager {

    /**
     * With a non-null qualifier, PosNext must also be registered under that qualifier; a default
     * registration alone is not enough.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): ExportManager {
       // getOrNull yields null for an absent listener, and the parameters are unused.
       return ExportManager(
           scope.get(PosNext::class, this.qualifier),
           scope.getOrNull(ActivePosProfileListener::class, this.qualifier)
       )
    }
}
