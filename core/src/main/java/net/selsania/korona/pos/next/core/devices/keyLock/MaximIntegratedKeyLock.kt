/*
 * A concrete KeyLockDevice that holds its configuration and an initialized flag and adds nothing
 * beyond the interface.
 */
package net.selsania.korona.pos.next.core.devices.keyLock

import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

class MaximIntegratedKeyLock(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
    ) : KeyLockDevice
