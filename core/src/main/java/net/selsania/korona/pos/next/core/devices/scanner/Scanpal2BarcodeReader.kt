/*
 * Scanner device that implements ScannerDevice directly and holds the configuration, initialized
 * flag, PosNext and posId passed at construction.
 */
package net.selsania.korona.pos.next.core.devices.scanner

import java.util.UUID

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.devices.Device

class Scanpal2BarcodeReader(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID
) : ScannerDevice {
    /**
     * Computed on each read and fixed to MOBILE_BARCODE_READER whatever the configuration holds.
     */
    override val category: Device.Category
        get() = Device.Category.MOBILE_BARCODE_READER

}
