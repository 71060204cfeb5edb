/*
 * Koin definition that assembles a ProducerManager from three scope lookups sharing one qualifier:
 * a required PosNext plus an optional ActivePosProfileListener and an optional
 * ExternalSystemCallListener, passed to the constructor in that order.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.ExternalSystemCallListener
import net.selsania.korona.pos.next.core.manager.ProducerManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProducerManagerFactory(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, ProducerManager> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ProducerManager {
        val posManager = scope.get(PosNext::class, qualifier, null) as PosNext
        // Casting to the nullable type lets an absent binding stay null instead of failing, while
        // a bound instance of another type would still throw ClassCastException.
        val activePosProfileListener =
            scope.getOrNull(ActivePosProfileListener::class, qualifier, null) as ActivePosProfileListener?
        return ProducerManager(
            posManager,
            activePosProfileListener,
            scope.getOrNull(
                ExternalSystemCallListener::class,
                qualifier,
                null
            ) as ExternalSystemCallListener?
        )
    }
}
