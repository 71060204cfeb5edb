/*
 * Resolves an EntryManager from a Koin scope. Unlike the other definitions here, it needs only
 * PosNext, fetched with get under the wrapped qualifier, so resolution fails if that definition is
 * missing.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

@JvmInline
value class EntryManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, EntryManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EntryManager {
        return EntryManager(
            scope.get<PosNext>(qualifier)
        )
    }
}
