package net.selsania.korona.pos.next.core.devices.customerDisplay

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.Device

/**
 * A customer display. Nothing is set up in init, so initialized keeps the value passed to the
 * constructor.
 */
interface CustomerDisplayDevice : Device {
    override val category: Device.Category get() = Device.Category.CUSTOMER_DISPLAY

    override suspend fun init(pos: Pos, posNext: PosNext) {
    }

    override suspend fun close() {
    }
}
