/*
 * Builds a DeviceManager from a Koin scope by resolving one required PosNext and six optional
 * listeners, each under the qualifier the factory was created with.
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
 * Holding the qualifier lets one class serve several named registrations; the parameters passed to
 * invoke are not read.
 */
class DeviceManagerFactory(private val qualifier: Qualifier) : Function2<Scope, ParametersHolder, DeviceManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceManager {
        // Argument order must match the DeviceManager constructor. The listeners are resolved with
        // getOrNull, so any listener not registered under this qualifier is passed as null, while
        // a missing PosNext makes get throw.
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
