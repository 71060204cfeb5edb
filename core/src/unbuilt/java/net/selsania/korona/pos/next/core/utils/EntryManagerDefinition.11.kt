/*
 * Supplies Koin with an EntryManager built from the scope's PosNext; unlike the sibling
 * definitions here, no listener is looked up.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.jvm.functions.Function2
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class EntryManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, EntryManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): EntryManager {
        // Throws from Koin if no PosNext is registered under the qualifier.
        val posNext = scope.get<PosNext>(qualifier = qualifier)

        return EntryManager(
            posNext,
        )
    }
}
