/*
 * Builds a NumberParserManager from the calling Koin scope with a required PosNext and an optional
 * ActivePosProfileListener, both looked up under the qualifier fixed at construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class NumberParserManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> NumberParserManager {
    
    /**
     * Only the scope is read. Any values supplied through the ParametersHolder are discarded.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): NumberParserManager {
        // A missing PosNext makes get throw, while a missing listener is passed as null instead of
        // failing the build.
        return NumberParserManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier)
        )
    }
}
