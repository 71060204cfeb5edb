/*
 * Supplies Koin with a NumberParserManager built from the scope's required PosNext and optional
 * ActivePosProfileListener, each fetched under the qualifier held by the instance.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building a [NumberParserManager] with an optional profile listener.
 */
class NumberParserManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> NumberParserManager {

    /**
     * Runs whenever Koin creates an instance through this definition; the parameters argument is
     * not used.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): NumberParserManager {
        // Constructor order is PosNext then listener; the listener is null when none is registered
        // under the qualifier.
        return NumberParserManager(
            scope.get(PosNext::class, this.qualifier),
            scope.getOrNull(ActivePosProfileListener::class, this.qualifier)
        )
    }
}
