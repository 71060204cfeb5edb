/*
 * Assembles a DeviceManager from a Koin scope: one PosNext and six listeners (profile, cash
 * drawer, card terminal messages, printer, automatic print and scanner), each resolved under the
 * qualifier passed to the constructor. Because it is a Function2 of Scope and ParametersHolder, an
 * instance can be given wherever Koin takes a definition, so factories with different qualifiers
 * can build separate managers.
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

class DeviceManagerFactory(
    private val qualifier: Qualifier
) : Function2<Scope, ParametersHolder, DeviceManager> {
    /**
     * The call parameters are not used. A listener registered without this exact qualifier is not
     * found and arrives as null.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceManager {
        // PosNext is required; every listener is optional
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
