/*
 * Forwards a credit terminal's show-message event to the device manager's message listener, as one
 * message in the RUNNING state tagged with the device's POS id.
 */
package net.selsania.korona.pos.next.core.devices.payment

import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.ExecutionState
import net.selsania.korona.pos.payment.misc.Event
import org.koin.java.KoinJavaComponent

internal suspend fun CreditAuthorizationTerminalDevice.showMessageEvent(event: Event) {
  // Resolves DeviceManager from Koin under this device's qualifier on each call. Any Event other
  // than ShowMessageEvent throws ClassCastException, and with no listener set nothing is
  // delivered.
  KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
    .creditAuthorizationTerminalMessageListener?.process(
      listOf((event as Event.ShowMessageEvent).message), ExecutionState.RUNNING, posId
    )
}
