/*
 * Assembles a DeviceManager from a Koin scope with one required PosNext and six optional
 * listeners, covering profile changes, cash drawer state, credit terminal messages, printing,
 * automatic printing and scanning, all resolved under one qualifier.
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
 * The class implements a plain function of scope and parameters, so an instance can be passed
 * where such a function is expected. Its qualifier is applied to every lookup, so PosNext and each
 * listener must be bound under that exact qualifier.
 */
class DeviceManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> DeviceManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceManager {
        // PosNext is fetched first with get, which throws if it is absent and so stops before any
        // listener lookup. Each listener uses getOrNull and is passed as null when it is unbound.
        return DeviceManager(
            posNext = scope.get<PosNext>(qualifier = qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            cashDrawerStateListener = scope.getOrNull<CashDrawerStateListener>(qualifier = qualifier),
            creditAuthorizationTerminalMessageListener = scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier = qualifier),
            printerListener = scope.getOrNull<PrinterListener>(qualifier = qualifier),
            automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier),
            scannerListener = scope.getOrNull<ScannerListener>(qualifier = qualifier)
        )
    }
}
