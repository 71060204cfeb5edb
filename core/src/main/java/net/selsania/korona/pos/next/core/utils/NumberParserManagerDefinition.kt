/*
 * Supplies Koin with a factory for NumberParserManager that pulls a required PosNext and an
 * optional ActivePosProfileListener from the scope under one shared qualifier.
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
     * The parameters holder is not read, so all inputs come from the scope, and a missing PosNext
     * makes scope.get throw before the constructor runs.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): NumberParserManager {
        val posNext: PosNext = scope.get(qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return NumberParserManager(posNext, activePosProfileListener)
    }
}
