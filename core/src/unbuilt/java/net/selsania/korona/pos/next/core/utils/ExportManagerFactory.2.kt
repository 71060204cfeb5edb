/*
 * Makes an ExportManager for Koin, resolving its dependencies from the supplied scope under the
 * qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.ExportManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ExportManagerFactory(
    private val qualifier: Qualifier,
): (Scope, ParametersHolder) -> ExportManager {
    /**
     * posNext must be bound; the profile listener is optional because getOrNull returns null when
     * it is missing.
     */
    override fun invoke(single: Scope, it: ParametersHolder): ExportManager = ExportManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
    )
}
