/*
 * Supplies a VoucherManager to Koin. It takes the PosNext and an optional ActivePosProfileListener
 * from the scope, using the qualifier passed when this definition was created.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.manager.VoucherManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Both lookups use the stored qualifier, so the PosNext and the listener belong to the same
 * qualified registrations.
 */
internal class VoucherManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> VoucherManager {
    /**
     * The constructor receives PosNext and then the listener by position. If no listener is
     * registered the second argument is null, and if no PosNext is registered get throws.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): VoucherManager = VoucherManager(
        scope.get<PosNext>(qualifier = qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
    )
}
