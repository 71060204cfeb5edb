/*
 * Builds a DeviceManager for Koin: each invocation resolves PosNext and six listener types from
 * the given scope, all under the qualifier fixed at construction, then passes them positionally to
 * the constructor. PosNext is mandatory, while each listener may be absent and is then handed over
 * as null.
 */
package net.selsania.korona.pos.next.core.utils

import kotlin.jvm.functions.Function2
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
 * The qualifier must match the one PosNext and the listeners were registered with; a listener
 * bound under a different qualifier resolves to null here.
 */
class DeviceManagerDefinition(private val qualifier: Qualifier) :
    Function2<Scope, ParametersHolder, DeviceManager> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceManager {
        // Resolved first with get, so a missing PosNext raises Koin's lookup exception before any
        // listener is looked up.
        val posNext = scope.get<PosNext>(qualifier = qualifier)
        val activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier)
        val cashDrawerStateListener = scope.getOrNull<CashDrawerStateListener>(qualifier = qualifier)
        val creditAuthorizationTerminalMessageListener = scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier = qualifier)
        val printerListener = scope.getOrNull<PrinterListener>(qualifier = qualifier)
        val automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier)
        val scannerListener = scope.getOrNull<ScannerListener>(qualifier = qualifier)

        return DeviceManager(
            posNext,
            activePosProfileListener,
            cashDrawerStateListener,
            creditAuthorizationTerminalMessageListener,
            printerListener,
            automaticPrintListener,
            scannerListener,
        )
    }
}
