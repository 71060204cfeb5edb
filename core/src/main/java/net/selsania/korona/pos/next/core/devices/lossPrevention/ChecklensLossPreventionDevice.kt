/*
 * A loss-prevention device that holds the DeviceConfiguration it was given and the initialized
 * flag passed in; its init and close make no state changes, and the flag is never updated here.
 */
package net.selsania.korona.pos.next.core.devices.lossPrevention

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos

/**
 * Loss Prevention Device for Checklens Webmodul
 */
class ChecklensLossPreventionDevice(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
) : LossPreventionDevice {

    override suspend fun init(pos: Pos, posNext: PosNext) {
    }

    override suspend fun close() {
    }
}
