/*
 * Koin definition function, shaped as a Function2 of Scope and ParametersHolder, that builds a
 * DeviceManager from one scope and resolves every dependency under the same qualifier given at
 * construction.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.DeviceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class DeviceManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, DeviceManager> {

    /**
     * Only posNext is mandatory, and get throws when it is missing; the six listeners use
     * getOrNull, so any of them may be null and the manager is still created.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): DeviceManager {
        return DeviceManager(
            posNext = p1.get(qualifier = qualifier),
            activePosProfileListener = p1.getOrNull(qualifier = qualifier),
            cashDrawerStateListener = p1.getOrNull(qualifier = qualifier),
            creditAuthorizationTerminalMessageListener = p1.getOrNull(qualifier = qualifier),
            printerListener = p1.getOrNull(qualifier = qualifier),
            automaticPrintListener = p1.getOrNull(qualifier = qualifier),
            scannerListener = p1.getOrNull(qualifier = qualifier)
        )
    }
}
