package net.selsania.korona.pos.next.core.devices.keyLock

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.Device

/**
 * A cashier key lock. Nothing is set up in init, so initialized keeps the value passed to the
 * constructor.
 */
interface KeyLockDevice : Device {
    override val category: Device.Category get() = Device.Category.CASHIER_LOCK

    override suspend fun init(pos: Pos, posNext: PosNext) {
    }

    override suspend fun close() {
    }
}
