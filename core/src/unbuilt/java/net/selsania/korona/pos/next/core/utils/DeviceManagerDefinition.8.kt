/*
 * Creates a DeviceManager for a Koin scope from PosNext and six optional listeners. Every lookup
 * uses the single qualifier given at construction, so all parts come from the same qualified set
 * of bindings. The class has the shape of a Koin definition function taking a Scope and a
 * ParametersHolder, so an instance can be registered where a definition lambda is expected.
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
 * Definition for creation of a DeviceManager.
 */
class DeviceManagerDefinition(
    private val qualifier: Qualifier
) : ((Scope, ParametersHolder) -> DeviceManager) {
    override fun invoke(scope: Scope, params: ParametersHolder): DeviceManager {
        // PosNext is required: if nothing is bound for this type and qualifier, scope.get throws
        // and no DeviceManager is created.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        // Each listener below is fetched with getOrNull, so an unbound listener becomes null and
        // the manager is built without it.
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(
            qualifier = qualifier,
        )
        val cashDrawerStateListener = scope.getOrNull<CashDrawerStateListener>(
            qualifier = qualifier,
        )
        val creditAuthorizationTerminalMessageListener = scope.getOrNull<CreditAuthorizationTerminalMessageListener>(
            qualifier = qualifier,
        )
        val printerListener = scope.getOrNull<PrinterListener>(
            qualifier = qualifier,
        )
        val automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(
            qualifier = qualifier,
        )
        val scannerListener = scope.getOrNull<ScannerListener>(
            qualifier = qualifier,
        )
        // All lookups finish before construction, so a failing PosNext lookup stops the call
        // before any listener is resolved.
        return DeviceManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
            cashDrawerStateListener = cashDrawerStateListener,
            creditAuthorizationTerminalMessageListener = creditAuthorizationTerminalMessageListener,
            printerListener = printerListener,
            automaticPrintListener = automaticPrintListener,
            scannerListener = scannerListener
        )
    }
}
