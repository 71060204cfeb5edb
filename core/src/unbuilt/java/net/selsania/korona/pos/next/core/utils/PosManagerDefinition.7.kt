/*
 * Creates a PosManager for Koin, wiring in the required PosNext and an optional
 * ActivePosProfileListener resolved from the calling scope with the same qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.PosManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Koin definition building a [PosManager] with an optional profile listener.
 */
class PosManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> PosManager {

    /**
     * Parameters passed at injection are not read.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PosManager {
        // A null qualifier looks up default definitions. An unregistered listener arrives as null,
        // while an unregistered PosNext throws.
        return PosManager(
            scope.get(PosNext::class, this.qualifier),
            scope.getOrNull(ActivePosProfileListener::class, this.qualifier)
        )
    }
}
