/*
 * Builds a DeviceManager from the calling Koin scope. PosNext is required, and six listeners are
 * each looked up optionally: profile, cash drawer, credit terminal messages, printer, automatic
 * print and scanner. All seven lookups share the qualifier given at construction, so a null
 * qualifier resolves default, unqualified definitions.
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
 * Koin definition building a [DeviceManager]; the listeners are optional and resolved only when registered.
 */
class DeviceManagerDefinition(
    private val qualifier: Qualifier?
) : (Scope, ParametersHolder) -> DeviceManager {

    /**
     * Implementing the two-argument function type lets an instance stand in for a Koin definition
     * lambda; the parameters argument is ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceManager {
      // Arguments are positional, so their order must match the DeviceManager constructor. A
      // listener not registered under the qualifier arrives as null, and only a missing PosNext
      // makes resolution throw.
      return DeviceManager(
           scope.get(PosNext::class, this.qualifier),
           scope.getOrNull(ActivePosProfileListener::class, this.qualifier),
           scope.getOrNull(CashDrawerStateListener::class, this.qualifier),
           scope.getOrNull(CreditAuthorizationTerminalMessageListener::class, this.qualifier),
           scope.getOrNull(PrinterListener::class, this.qualifier),
           scope.getOrNull(AutomaticPrintListener::class, this.qualifier),
           scope.getOrNull(ScannerListener::class, this.qualifier)
       )
    }
}
