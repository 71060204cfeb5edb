/*
 * Builds an EntryManager from a Koin scope using only the PosNext client, resolved under the
 * qualifier given at construction. Unlike the other factories here, it looks up no listener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, EntryManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): EntryManager {
        val client = scope.get<PosNext>(qualifier = qualifier)

        return EntryManager(client)
    }

}
