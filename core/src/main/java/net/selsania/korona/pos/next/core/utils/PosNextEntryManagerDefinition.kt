package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.manager.EntryManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition that creates an [EntryManager] from the [PosNext] instance
 * resolved with the given qualifier.
 *
 * @param qualifier The qualifier used for the dependency injection.
 */
class PosNextEntryManagerDefinition(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> EntryManager {

    /**
     * The parameters are ignored. PosNext is always resolved from the scope with this qualifier,
     * so it must be registered under it.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): EntryManager =
        EntryManager(scope.get<PosNext>(qualifier))

}
