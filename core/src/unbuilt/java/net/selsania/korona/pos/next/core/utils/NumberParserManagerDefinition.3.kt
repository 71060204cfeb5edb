/*
 * Constructs a NumberParserManager from a Koin scope, taking a mandatory PosNext and an optional
 * ActivePosProfileListener.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Being a Function2 of scope and parameters, an instance can be handed to Koin where a definition
 * lambda is expected. The wrapped qualifier selects which bindings it reads.
 */
@JvmInline
value class NumberParserManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, NumberParserManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NumberParserManager {
        return NumberParserManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
