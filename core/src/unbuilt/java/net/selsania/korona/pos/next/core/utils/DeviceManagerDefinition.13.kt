/*
 * Builds a DeviceManager for Koin by resolving all of its dependencies from the calling scope
 * under a single qualifier. PosNext is required. The six listeners are each optional and may come
 * back null: active profile, cash drawer state, credit terminal messages, printing, automatic
 * printing and scanning. Every resolved value is passed by name to the DeviceManager constructor.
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

class DeviceManagerDefinition(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, DeviceManager> {
    override fun invoke(scope: Scope, it: ParametersHolder): DeviceManager {
        // scope.get throws when no PosNext is bound under this qualifier, and because it runs
        // first, none of the listener lookups below are attempted in that case.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        // Each getOrNull returns null when nothing of that type is registered under the qualifier.
        // A null here means the manager receives no callback of that kind, rather than the build
        // failing with an error.
        val cashDrawerStateListener = scope.getOrNull<CashDrawerStateListener>(qualifier = qualifier)
        val creditAuthorizationTerminalMessageListener =
            scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier = qualifier)
        val printerListener = scope.getOrNull<PrinterListener>(qualifier = qualifier)
        val automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        val scannerListener = scope.getOrNull<ScannerListener>(qualifier = qualifier)

        // Named arguments tie each resolved listener to its matching parameter, so the order of
        // the lookups above does not have to follow the constructor's parameter order.
        return DeviceManager(
            posNext = posNext,
            activePosProfileListener = activePosProfileListener,
            cashDrawerStateListener = cashDrawerStateListener,
            creditAuthorizationTerminalMessageListener = creditAuthorizationTerminalMessageListener,
            printerListener = printerListener,
            automaticPrintListener = automaticPrintListener,
            scannerListener = scannerListener,
        )
    }
}
