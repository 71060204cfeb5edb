/*
 * Supplies VerificationManager instances to Koin. Each call resolves a mandatory PosNext and an
 * optional ActivePosProfileListener under the stored qualifier and ignores the definition
 * parameters.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VerificationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier applies to every lookup in invoke, so dependencies bound under another qualifier
 * are not seen.
 */
class VerificationManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, VerificationManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VerificationManager {
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    // Returns null rather than failing when the listener is not registered.
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    return VerificationManager(posNext = posNext, activePosProfileListener =
        activePosProfileListener)
  }
}
