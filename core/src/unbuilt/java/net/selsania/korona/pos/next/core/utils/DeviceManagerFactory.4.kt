/*
 * Builds a DeviceManager from one Koin scope, with PosNext as a required dependency and six
 * listener types as optional ones. Every lookup uses the same qualifier. A listener registered
 * under a different qualifier, or under none when one is set, therefore resolves to null here.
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
 * Factory for creating the Device manager
 */
class DeviceManagerFactory(private val qualifier: Qualifier?) : (Scope, ParametersHolder) -> DeviceManager {
    override fun invoke(scope: Scope, params: ParametersHolder): DeviceManager {
        // get fails with a Koin resolution error if PosNext is not defined for this qualifier, so
        // the manager is never built without it.
        val pos: PosNext = scope.get(qualifier = qualifier)
        val activePosProfileListener: ActivePosProfileListener? = scope.getOrNull(qualifier = qualifier)
        // Each getOrNull yields null for a missing definition, and the manager receives that null
        // instead of the factory failing.
        val cashDrawerStateListener: CashDrawerStateListener? = scope.getOrNull(qualifier = qualifier)
        val creditAuthorizationTerminalMessageListener: CreditAuthorizationTerminalMessageListener? = scope.getOrNull(qualifier = qualifier)
        val printerListener: PrinterListener? = scope.getOrNull(qualifier = qualifier)
        val automaticPrintListener: AutomaticPrintListener? = scope.getOrNull(qualifier = qualifier)
        val scannerListener: ScannerListener? = scope.getOrNull(qualifier = qualifier)

        // The arguments are positional, so their order must match the DeviceManager constructor's
        // parameters.
        val manager = DeviceManager(
            pos,
            activePosProfileListener,
            cashDrawerStateListener,
            creditAuthorizationTerminalMessageListener,
            printerListener,
            automaticPrintListener,
            scannerListener,
        )

        return manager
    }
}
