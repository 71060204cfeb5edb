/*
 * Builds a DeviceManager from a Koin scope: one required posNext dependency plus six optional
 * listeners, all looked up under the same qualifier supplied when this definition is created.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.DeviceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class DeviceManagerDefinition(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, DeviceManager> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): DeviceManager {
        // Only posNext is mandatory and fails resolution when absent; each listener resolves to
        // null if nothing matching is registered, so a caller can register just the listeners it
        // needs.
        return DeviceManager(
            posNext = scope.get(qualifier = qualifier) ,
            activePosProfileListener = scope.getOrNull(qualifier = qualifier),
            cashDrawerStateListener = scope.getOrNull(qualifier = qualifier),
            creditAuthorizationTerminalMessageListener = scope.getOrNull(qualifier = qualifier),
            printerListener = scope.getOrNull(qualifier = qualifier),
            automaticPrintListener = scope.getOrNull(qualifier = qualifier),
            scannerListener = scope.getOrNull(qualifier = qualifier)
        )
    }
}
