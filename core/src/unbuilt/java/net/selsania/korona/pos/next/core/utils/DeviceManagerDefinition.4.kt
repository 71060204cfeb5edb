/*
 * Builds a DeviceManager from a Koin scope, acting directly as the (Scope, ParametersHolder)
 * definition function Koin invokes. Invoke resolves PosNext as a hard requirement and six listener
 * types as optional ones, all under the single qualifier supplied at construction, and passes them
 * by name into a new DeviceManager.
 */
package net.selsania.korona.pos.next.core.utils

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.listener.ActivePosProfileListener
import net.selsania.korona.pos.next.core.data.models.listener.AutomaticPrintListener
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.listener.CreditAuthorizationTerminalMessageListener
import net.selsania.korona.pos.next.core.data.models.listener.PrinterListener
import net.selsania.korona.pos.next.core.data.models.listener.ScannerListener
import net.selsania.korona.pos.next.core.manager.DeviceManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * DeviceManagerDefinition
 *
 * Definition for resolving the [DeviceManager] with all dependencies.
 */
class DeviceManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> DeviceManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceManager {
        // Resolved first and with get, so a missing PosNext throws before any listener is looked
        // up.
        val next = scope.get<PosNext>(qualifier = qualifier)
        // Each getOrNull gives null when its listener is not bound under this exact qualifier; a
        // listener bound unqualified or under another qualifier is not picked up.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        val cashDrawerStateListener = scope.getOrNull<CashDrawerStateListener>(qualifier = qualifier)
        val creditAuthorizationTerminalMessageListener =
            scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier = qualifier)
        val printerListener = scope.getOrNull<PrinterListener>(qualifier = qualifier)
        val automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        val scannerListener = scope.getOrNull<ScannerListener>(qualifier = qualifier)

        // Listeners are passed by parameter name, so null ones reach the constructor as they are.
        return DeviceManager(
            posNext = next,
            activePosProfileListener = activePosProfileListener,
            cashDrawerStateListener = cashDrawerStateListener,
            creditAuthorizationTerminalMessageListener = creditAuthorizationTerminalMessageListener,
            printerListener = printerListener,
            automaticPrintListener = automaticPrintListener,
            scannerListener = scannerListener,
        )
    }
}
