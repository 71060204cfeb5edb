/*
 * Constructs a DeviceManager for Koin from one required PosNext and six listeners, each looked up
 * separately in the invoking scope under the same qualifier. Every listener is optional, so the
 * manager can be built with any subset of them registered. The parametersHolder is not consulted,
 * so runtime parameters passed to Koin have no effect on the result.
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

@Suppress("UNCHECKED_CAST")
class DeviceManagerDefinition(private val qualifier: Qualifier?) : Function2<Scope, ParametersHolder, DeviceManager> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceManager {
        // Arguments are positional and must match the DeviceManager constructor order exactly.
        // Several are listener types that are easy to swap when editing. For example, if only a
        // ScannerListener is bound, the first five listener arguments are null and only the last
        // is set. Only the PosNext lookup can fail resolution.
        return DeviceManager(
            scope.get<PosNext>(qualifier = qualifier),
            scope.getOrNull<ActivePosProfileListener>(qualifier = qualifier),
            scope.getOrNull<CashDrawerStateListener>(qualifier = qualifier),
            scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier = qualifier),
            scope.getOrNull<PrinterListener>(qualifier = qualifier),
            scope.getOrNull<AutomaticPrintListener>(qualifier = qualifier),
            scope.getOrNull<ScannerListener>(qualifier = qualifier)
        )
    }
}
