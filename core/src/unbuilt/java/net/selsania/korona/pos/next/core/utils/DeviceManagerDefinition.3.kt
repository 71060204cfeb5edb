/*
 * Creates a DeviceManager from a Koin scope. PosNext must be resolvable. Six listener types
 * (profile, cash drawer, credit terminal message, printer, automatic print and scanner) are each
 * looked up on their own and passed as null when missing.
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

@JvmInline
value class DeviceManagerDefinition(private val qualifier: Qualifier?) :
    Function2<Scope, ParametersHolder, DeviceManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceManager {
        // Arguments are resolved left to right, so a missing PosNext throws before any listener is
        // fetched. A missing listener never stops construction, so any combination of them may
        // reach the constructor as null.
        return DeviceManager(
            scope.get<PosNext>(qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier),
            scope.getOrNull<CashDrawerStateListener>(qualifier),
            scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier),
            scope.getOrNull<PrinterListener>(qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier),
            scope.getOrNull<ScannerListener>(qualifier),
        )
    }
}
