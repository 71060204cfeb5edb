/*
 * Builds a DeviceManager from a Koin scope as a plain function object, which fits wherever Koin
 * expects a definition taking a Scope and ParametersHolder. Every lookup, the required PosNext and
 * all six optional device listeners, uses the same qualifier, so a manager built for one qualifier
 * never mixes in instances bound under another.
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
 * The qualifier is fixed per factory instance, so one factory per qualifier yields separately
 * wired managers.
 */
internal class DeviceManagerFactory(private val qualifier: Qualifier) :
    (Scope, ParametersHolder) -> DeviceManager {
    override fun invoke(scope: Scope, parameter: ParametersHolder): DeviceManager =
        DeviceManager(
            posNext = scope.get(PosNext::class, qualifier = qualifier),
            activePosProfileListener = scope.getOrNull(
                clazz = ActivePosProfileListener::class,
                qualifier = qualifier
            ),
            cashDrawerStateListener = scope.getOrNull(
                clazz = CashDrawerStateListener::class,
                qualifier = qualifier
            ),
            creditAuthorizationTerminalMessageListener = scope.getOrNull(
                clazz = CreditAuthorizationTerminalMessageListener::class,
                qualifier = qualifier
            ),
            printerListener = scope.getOrNull(
                clazz = PrinterListener::class,
                qualifier = qualifier
            ),
            automaticPrintListener = scope.getOrNull(
                clazz = AutomaticPrintListener::class,
                qualifier = qualifier
            ),
            scannerListener = scope.getOrNull(
                clazz = ScannerListener::class,
                qualifier = qualifier
            ),
        )
}
