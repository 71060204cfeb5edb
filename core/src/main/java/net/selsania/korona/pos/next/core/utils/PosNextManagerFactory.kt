/*
 * Koin definition that builds a PosNextManager by reflectively invoking a supplied constructor
 * with values resolved from the scope.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.reflect.KFunction
import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosNextManagerFactory(private val constructor: KFunction<PosNextManager>, private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, PosNextManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): PosNextManager {
        // call binds arguments by position, so the constructor needs exactly two parameters; the
        // first lookup throws if nothing is bound, while the second may pass null.
        return constructor.call(scope.get<Any>(Any::class, qualifier, null), scope.getOrNull<Any>(Any::class, qualifier, null))
    }
}
