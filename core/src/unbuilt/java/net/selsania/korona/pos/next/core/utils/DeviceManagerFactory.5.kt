/*
 * Builds a DeviceManager from a Koin scope. The PosNext client is required. Six listeners
 * (profile, cash drawer, terminal messages, printing, automatic printing and scanning) are each
 * optional and passed as null when absent. Every lookup uses the one qualifier given at
 * construction.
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
 * Shaped as a two-argument function of scope and parameters, matching Koin's definition lambda, so
 * an instance can be handed to a module definition.
 */
class DeviceManagerFactory(
    private val qualifier: Qualifier?
) : Function2<Scope, ParametersHolder, DeviceManager> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): DeviceManager {
        // Koin's get throws when no PosNext matches the qualifier, so construction fails here
        // before any listener is looked up.
        val client = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener =
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        val cashDrawerStateListener =
            scope.getOrNull<CashDrawerStateListener>(qualifier = qualifier)
        val terminalMessageListener =
            scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier = qualifier)
        val printerListener =
            scope.getOrNull<PrinterListener>(qualifier = qualifier)
        val automaticPrintListener =
            scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        val scannerListener =
            scope.getOrNull<ScannerListener>(qualifier = qualifier)

        // Arguments are positional and must keep the order of the DeviceManager constructor.
        return DeviceManager(
            client,
            activePosProfileListener,
            cashDrawerStateListener,
            terminalMessageListener,
            printerListener,
            automaticPrintListener,
            scannerListener
        )
    }
}
