package net.selsania.korona.pos.next.core.devices.scanner

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.manager.DeviceManager
import org.koin.java.KoinJavaComponent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A barcode reader; each scan goes to the DeviceManager's scanner listener with posId.
 */
interface ScannerDevice : Device {
    val posNext: PosNext
    val posId: UUID

    val logger: Logger get() = LoggerFactory.getLogger(this::class.java)

    override val category: Device.Category get() = Device.Category.BARCODE_READER

    /**
     * Nothing to set up here; readers with a port open it in their own init.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
    }

    override suspend fun close() {
    }

    /**
     * The commands a till can send to a reader.
     */
    @Serializable
    enum class ControllableScannerCommand {
        ENABLE_SCAN,
        DISABLE_SCAN,
        BEEP_SUCCESS,
        BEEP_ERROR
    }

    companion object {
        /**
         * Returns null when no barcode reader is set up for this POS.
         */
        suspend fun findScannerDevice(posNext: PosNext, posId: UUID): ScannerDevice? {
            val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
            return deviceManager.findDeviceForPOSByCategory(posId, Device.Category.BARCODE_READER) as? ScannerDevice
        }
    }
}
