/*
 * Supplies Koin with a factory that builds a NumberParserManager from the PosNext and optional
 * ActivePosProfileListener bound under one qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class NumberParserManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> NumberParserManager {
    /**
     * get fails when no PosNext is bound under the qualifier, while getOrNull lets the manager be
     * built without a profile listener.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): NumberParserManager {
        return NumberParserManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
