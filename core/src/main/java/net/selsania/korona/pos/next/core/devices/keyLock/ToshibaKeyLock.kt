/*
 * Satisfies KeyLockDevice solely through its two constructor properties; initialized is a var, so
 * it can change after construction.
 */
package net.selsania.korona.pos.next.core.devices.keyLock

import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration

class ToshibaKeyLock(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
    ) : KeyLockDevice
