/*
 * Builds a DeviceManager from the calling Koin scope with a required PosNext and six optional
 * listeners for the active profile, cash drawer state, credit terminal messages, printing,
 * automatic printing and scanning. All seven lookups use the qualifier fixed at construction.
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
 * Because it implements this function type, an instance can be passed directly as a Koin
 * definition, whose Scope.(ParametersHolder) -> T shape it matches.
 */
internal class DeviceManagerFactory(private val qualifier: Qualifier) : (Scope, ParametersHolder) -> DeviceManager {
    override fun invoke(scope: Scope, params: ParametersHolder): DeviceManager {
        // Any listener not bound under the qualifier is passed as null rather than failing, so
        // DeviceManager receives whatever subset exists. Only a missing PosNext makes creation
        // throw, and the ParametersHolder is ignored.
        return DeviceManager(
            posNext = scope.get(PosNext::class, qualifier),
            activePosProfileListener = scope.getOrNull<ActivePosProfileListener>(qualifier),
            cashDrawerStateListener = scope.getOrNull<CashDrawerStateListener>(qualifier),
            creditAuthorizationTerminalMessageListener = scope.getOrNull<CreditAuthorizationTerminalMessageListener>(
                qualifier
            ),
            printerListener = scope.getOrNull<PrinterListener>(qualifier),
            automaticPrintListener = scope.getOrNull<AutomaticPrintListener>(qualifier),
            scannerListener = scope.getOrNull<ScannerListener>(qualifier)
        )
    }
}
