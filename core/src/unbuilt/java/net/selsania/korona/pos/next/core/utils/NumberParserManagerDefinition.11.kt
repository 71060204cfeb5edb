/*
 * Lets Koin construct a NumberParserManager by resolving PosNext and an optional
 * ActivePosProfileListener from the scope it is invoked with, both using the qualifier held by
 * this instance.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.jvm.functions.Function2
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.NumberParserManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Since every lookup uses this qualifier, both dependencies must be declared under the same
 * qualifier to be found.
 */
class NumberParserManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, NumberParserManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): NumberParserManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return NumberParserManager(
            posNext,
            activePosProfileListener,
        )
    }
}
