/*
 * Implements KeyLockDevice with only the constructor-supplied configuration and initialized flag,
 * so any other interface members come from the interface's defaults.
 */
package net.selsania.korona.pos.next.core.devices.keyLock

import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

class JB1300KeyLock(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
    ) : KeyLockDevice
