/*
 * Supplies Koin with a factory that builds a DeviceManager from one required PosNext and six
 * optional listeners, all looked up under the same qualifier.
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
 * Implements the (Scope, ParametersHolder) function type directly, so an instance can serve as a
 * Koin definition lambda.
 */
class DeviceManagerDefinition(
    private val qualifier: Qualifier
): (Scope, ParametersHolder) -> DeviceManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceManager {
        // Arguments are positional, so their order must match the DeviceManager constructor; get
        // throws when no PosNext is bound, whereas each getOrNull yields null for an unregistered
        // listener, so any subset of the listeners may be registered.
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
