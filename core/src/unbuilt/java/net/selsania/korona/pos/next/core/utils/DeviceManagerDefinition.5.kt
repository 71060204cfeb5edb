/*
 * Koin definition that assembles a DeviceManager from the scope it is resolved in. A PosNext must
 * be bound. The profile, cash drawer, credit terminal message, printer, automatic print and
 * scanner listeners are each optional and arrive as null when nothing is bound for them.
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
 * One qualifier, fixed at construction, applies to all seven lookups, so a null qualifier reads
 * only unqualified bindings and every listener must be registered under that same qualifier to be
 * picked up.
 */
class DeviceManagerDefinition(private val qualifier: Qualifier?) :
    (Scope, ParametersHolder) -> DeviceManager {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = DeviceManager(
        scope.get<PosNext>(qualifier),
        scope.getOrNull<ActivePosProfileListener>(qualifier),
        scope.getOrNull<CashDrawerStateListener>(qualifier),
        scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier),
        scope.getOrNull<PrinterListener>(qualifier),
        scope.getOrNull<AutomaticPrintListener>(qualifier),
        scope.getOrNull<ScannerListener>(qualifier),
    )
}
