/*
 * Constructs a DeviceManager for Koin from one required PosNext and six optional listeners for the
 * active profile, cash drawer state, credit terminal messages, printing, automatic printing and
 * scanning. Each listener is looked up with the same qualifier, and one that is not defined is
 * handed over as null, so the manager may receive any mix of present and absent listeners.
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

class DeviceManagerDefinition(private val qualifier: Qualifier?) :
  Function2<Scope, ParametersHolder, DeviceManager> {
  override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DeviceManager {
    val next = scope.get<PosNext>(qualifier)
    // Arguments are positional, so a change to the order of the DeviceManager constructor's
    // parameters must be mirrored here.
    return DeviceManager(
      next,
      scope.getOrNull<ActivePosProfileListener>(qualifier),
      scope.getOrNull<CashDrawerStateListener>(qualifier),
      scope.getOrNull<CreditAuthorizationTerminalMessageListener>(qualifier),
      scope.getOrNull<PrinterListener>(qualifier),
      scope.getOrNull<AutomaticPrintListener>(qualifier),
      scope.getOrNull<ScannerListener>(qualifier)
    )
  }
}
