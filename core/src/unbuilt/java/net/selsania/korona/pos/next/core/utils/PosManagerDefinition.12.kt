/*
 * Koin definition for PosManager: invoke resolves PosNext and an optional ActivePosProfileListener
 * from the requesting scope with this instance's qualifier and passes both, in that order, to the
 * constructor.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.jvm.functions.Function2
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PosManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, PosManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PosManager {
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // A missing listener yields null rather than an error, so the manager is still created.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)

        return PosManager(
            posNext,
            activePosProfileListener,
        )
    }
}
