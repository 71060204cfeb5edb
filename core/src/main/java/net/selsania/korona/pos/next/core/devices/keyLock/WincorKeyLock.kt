/*
 * Holds a fixed configuration and a writable initialized state as a KeyLockDevice, with no body of
 * its own.
 */
package net.selsania.korona.pos.next.core.devices.keyLock

import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

class WincorKeyLock(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
    ) : KeyLockDevice
