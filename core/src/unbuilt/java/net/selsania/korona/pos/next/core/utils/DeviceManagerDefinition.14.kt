/*
 * Constructs a DeviceManager inside a Koin scope, wiring in PosNext plus six listener callbacks,
 * all resolved under the qualifier captured at construction. PosNext is mandatory, while each
 * listener is looked up independently and may be null.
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

class DeviceManagerDefinition(
    private val qualifier: Qualifier,
) : (Scope, ParametersHolder) -> DeviceManager {

    /**
     * Arguments are resolved in constructor order: PosNext through get, which throws if nothing is
     * bound, then the profile, cash drawer, credit terminal message, printer, automatic print and
     * scanner listeners through getOrNull. Any subset of listeners can be unbound; for example, if
     * only a ScannerListener is bound, the other five arrive as null.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): DeviceManager {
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
