/*
 * Wraps a device configuration and a mutable initialized flag as a KeyLockDevice, adding no
 * behaviour of its own.
 */
package net.selsania.korona.pos.next.core.devices.keyLock

import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

class AddimatKeyLock(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
    ) : KeyLockDevice
