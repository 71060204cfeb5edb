/*
 * Tells the terminal message listener that this terminal is idle by sending an empty message list
 * with state IDLE and this device's posId. The listener is the one registered on the
 * DeviceManager, and when none is registered nothing happens.
 */
package net.selsania.korona.pos.next.core.devices.payment

import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.ExecutionState
import org.koin.java.KoinJavaComponent

/**
 * Clears the terminal messages of the registered message listener and marks it idle.
 */
internal suspend fun CreditAuthorizationTerminalDevice.defaultEventListenerIdle() {
    // DeviceManager is looked up from Koin under posNext.qualifier on every call, so each PosNext
    // reaches its own manager.
    KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value.let { manager ->
        manager.creditAuthorizationTerminalMessageListener?.let { onMessage ->
            onMessage.process(
                messageLines = emptyList(),
                executionState = ExecutionState.IDLE,
                posId = posId
            )
        }
    }
}
