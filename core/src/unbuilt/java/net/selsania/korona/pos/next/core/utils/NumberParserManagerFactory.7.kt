/*
 * Builds a NumberParserManager from a Koin scope with the PosNext instance and an optional active
 * profile listener, both looked up by the stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class NumberParserManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, NumberParserManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NumberParserManager {
        // Each call to invoke queries the scope again, so whether a manager is reused depends on
        // how the factory is registered.
        return NumberParserManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        )
    }
}
