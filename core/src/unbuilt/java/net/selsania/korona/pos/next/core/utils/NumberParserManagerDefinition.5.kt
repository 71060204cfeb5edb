/*
 * Koin definition that builds a NumberParserManager, fetching a PosNext that must be bound and an
 * ActivePosProfileListener that may be missing.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class NumberParserManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> NumberParserManager {
    /**
     * Each invocation calls the NumberParserManager constructor, so a fresh object is built every
     * time Koin runs this definition.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = NumberParserManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier)
    )
}
