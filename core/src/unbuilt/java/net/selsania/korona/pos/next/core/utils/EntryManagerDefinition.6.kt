/*
 * Creates an EntryManager from the PosNext registered in the calling scope under the stored
 * qualifier; no listener is passed.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building an [EntryManager].
 */
class EntryManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> EntryManager {

    /**
     * Ignores injection parameters and throws through get when no PosNext is registered under the
     * qualifier.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): EntryManager {
        return EntryManager(
            scope.get(PosNext::class, this.qualifier)
        )
    }
}
