/*
 * Sends one message from a terminal event to the DeviceManager's terminal message listener as a
 * single-line list, with state RUNNING and this device's posId. The DeviceManager is found through
 * Koin under posNext.qualifier, and when no listener is registered nothing is sent.
 */
package net.selsania.korona.pos.next.core.devices.payment

import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.ExecutionState
import net.selsania.korona.pos.payment.misc.Event
import org.koin.java.KoinJavaComponent

/**
 * Forwards a terminal message to the registered message listener in the running state.
 */
internal suspend fun CreditAuthorizationTerminalDevice.defaultEventListenerShowMessage(it: Event) {
    // Callers must pass an Event.ShowMessageEvent, because any other Event makes the cast throw
    // ClassCastException. The cast sits inside the listener let, so it only runs when a listener
    // is registered.
    KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value.let { manager ->
        manager.creditAuthorizationTerminalMessageListener?.let { onMessage ->
            onMessage.process(
                messageLines = listOf((it as Event.ShowMessageEvent).message),
                executionState = ExecutionState.RUNNING,
                posId = posId
            )
        }
    }
}
