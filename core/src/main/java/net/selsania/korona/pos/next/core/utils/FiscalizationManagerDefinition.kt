/*
 * Constructs a FiscalizationManager from Koin lookups that share one qualifier. PosNext must
 * resolve, while a missing ActivePosProfileListener is allowed and simply arrives as null.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier is fixed at construction, so a separate definition object is needed for each
 * qualified binding.
 */
class FiscalizationManagerDefinition(
    private val qualifier: Qualifier,
) : Function2<Scope, ParametersHolder, FiscalizationManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FiscalizationManager {
    val posNext: PosNext = scope.get<PosNext>(qualifier = qualifier, parameters = null)
    // getOrNull returns null instead of throwing, so the manager must cope with having no
    // listener.
    val activePosProfileListener: ActivePosProfileListener? =
      scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier, parameters = null)
    return FiscalizationManager(posNext = posNext,
        activePosProfileListener = activePosProfileListener)
  }
}
