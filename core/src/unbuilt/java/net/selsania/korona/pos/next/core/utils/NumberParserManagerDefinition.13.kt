/*
 * Builds a NumberParserManager for Koin: PosNext and an optional ActivePosProfileListener are
 * looked up in the calling scope under the one qualifier given at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class NumberParserManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, NumberParserManager> {
    override fun invoke(scope: Scope, it: ParametersHolder): NumberParserManager {
        // A missing PosNext makes get throw and aborts construction, whereas a missing listener on
        // the next line only produces null.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        return NumberParserManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
        )
    }
}
