/*
 * Produces a VoucherManager by resolving a required PosNext and an optional
 * ActivePosProfileListener from the given Koin scope.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * The qualifier is fixed at construction and applied to every lookup, so separate factory
 * instances can serve differently qualified registrations.
 */
class VoucherManagerFactory(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, VoucherManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): VoucherManager {

        return VoucherManager(
            posNext = scope.get(PosNext::class, qualifier, null),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
                ActivePosProfileListener::class,
                qualifier,
                null
            )
        )
    }

}
