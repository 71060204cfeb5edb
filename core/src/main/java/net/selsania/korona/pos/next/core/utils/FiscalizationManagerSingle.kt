/*
 * Koin definition function that builds a FiscalizationManager from the PosNext and the optional
 * ActivePosProfileListener bound under the qualifier given at construction. The parameters
 * argument goes unused.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.FiscalizationManager

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class FiscalizationManagerSingle(
	private val qualifier: Qualifier
): Function2<Scope, ParametersHolder, FiscalizationManager> {
	override fun invoke(
		scope: Scope, parameters: ParametersHolder
	): FiscalizationManager {
		val managerPosNext = scope.get<PosNext>(qualifier = qualifier)
		// The listener is null when no binding exists, whereas a missing PosNext makes get throw.
		return FiscalizationManager(
			managerPosNext,
			scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
		)
	}
}
