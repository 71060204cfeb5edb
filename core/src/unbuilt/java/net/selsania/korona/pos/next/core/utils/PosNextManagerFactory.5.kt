package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.PosNextManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KFunction

/**
 * constructor must take exactly two parameters; call throws on a count or type mismatch, and the
 * cast requires a PosNextManager result.
 */
class PosNextManagerFactory(private val constructor: KFunction<*>, private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, PosNextManager> {
    // Both constructor arguments are resolved as Any from the scope and passed to the constructor reflectively
    override fun invoke(scope: Scope, params: ParametersHolder): PosNextManager =
        constructor.call(scope.get<Any>(qualifier = qualifier), scope.getOrNull<Any>(qualifier = qualifier)) as PosNextManager

}
