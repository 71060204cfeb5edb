/*
 * Builds a DeviceManager for Koin from the given scope, looking up posNext and six optional
 * listeners under the single qualifier passed to the constructor, so the same factory class can
 * back differently qualified registrations.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.DeviceManager
import org.koin.core.definition.Definition
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * [DeviceManager] definition container class to get qualifier parameter within invoke method
 */
class DeviceManagerDefinition(val qualifier : Qualifier?) : (Scope, ParametersHolder) -> DeviceManager {

    override fun invoke(scope: Scope, params: ParametersHolder): DeviceManager {

        // Only posNext is required: get throws when nothing matches the qualifier and type, while
        // each listener resolved with getOrNull is passed as null, so a scope without, say, a
        // scanner listener still yields a manager.
        return DeviceManager(
            posNext = scope.get(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                qualifier = qualifier
            ),
            cashDrawerStateListener = scope.getOrNull(
                qualifier = qualifier
            ),
            creditAuthorizationTerminalMessageListener = scope.getOrNull(
                qualifier = qualifier
            ),
            printerListener = scope.getOrNull(
                qualifier = qualifier
            ),
            automaticPrintListener = scope.getOrNull(
                qualifier = qualifier
            ),
            scannerListener = scope.getOrNull(
                qualifier = qualifier
            ),
        )
    }

}
