/*
 * Builds a DeviceManager through Koin from posNext plus six listener types, all looked up in the
 * resolving scope with one stored qualifier.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.manager.DeviceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class DeviceManagerFactory(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> DeviceManager {
    /**
     * Only posNext uses get and so must exist; each listener uses getOrNull and is passed as null
     * when no binding of that type carries the qualifier, letting devices run without some
     * callbacks.
     */
    override fun invoke(single: Scope, it: ParametersHolder): DeviceManager = DeviceManager(
        posNext = single.get(qualifier = qualifier),
        activePosProfileListener = single.getOrNull(qualifier = qualifier),
        cashDrawerStateListener = single.getOrNull(qualifier = qualifier),
        creditAuthorizationTerminalMessageListener = single.getOrNull(qualifier = qualifier),
        printerListener = single.getOrNull(qualifier = qualifier),
        automaticPrintListener = single.getOrNull(qualifier = qualifier),
        scannerListener = single.getOrNull(qualifier = qualifier),
    )
}
