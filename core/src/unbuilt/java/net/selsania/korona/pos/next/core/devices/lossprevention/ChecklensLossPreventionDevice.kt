/*
 * Provides a loss prevention device that holds only its configuration and a caller-set initialized
 * flag. init and close do nothing, so the flag never changes here.
 */
package net.selsania.korona.pos.next.core.devices.lossprevention

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos

class ChecklensLossPreventionDevice(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
) : LossPreventionDevice {
    override suspend fun init(pos: Pos, posNext: PosNext) {
    }

    override suspend fun close() {
    }

}
