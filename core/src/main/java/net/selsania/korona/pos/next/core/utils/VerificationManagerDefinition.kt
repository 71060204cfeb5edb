/*
 * Supplies a VerificationManager to Koin by fetching a required PosNext and an optional
 * ActivePosProfileListener from the resolving scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier fixed here is reused for both lookups, so both dependencies must be bound under
 * that same qualifier to be found, or bound unqualified when it is null.
 */
class VerificationManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> VerificationManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VerificationManager {
        val posNext: PosNext = scope.get(qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier)

        return VerificationManager(posNext, activePosProfileListener)
    }
}
