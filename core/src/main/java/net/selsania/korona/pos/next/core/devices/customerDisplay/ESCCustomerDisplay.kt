/*
 * Customer display device that keeps the constructor's config and initialized flag and passes both
 * lifecycle calls to CustomerDisplayDevice.
 */
package net.selsania.korona.pos.next.core.devices.customerDisplay

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos

class ESCCustomerDisplay(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
) : CustomerDisplayDevice {
    /**
     * It receives the same pos and posNext and hands them unchanged to the interface's default
     * init.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        super.init(pos, posNext)
    }

    override suspend fun close() {
        super.close()
    }
}
