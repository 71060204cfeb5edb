/*
 * Connects a barcode reader over a serial port and hands each scanned code to the device manager's
 * scan listener. `init` opens and configures the port, then starts a background coroutine that
 * collects incoming bytes into lines and passes each non-empty line on. When reading fails, or
 * opening fails after an earlier successful open, the port is closed and `init` runs again after
 * one second. The enable, disable and beep methods write one-byte commands to the port only while
 * `initialized` is true. `close` clears that flag, closes the port and cancels the reader
 * coroutine.
 */
package net.selsania.korona.pos.next.core.devices.scanner

import com.fazecast.jSerialComm.SerialPort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent
import java.util.UUID

class SerialBarcodeReader(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val posNext: PosNext,
    override val posId: UUID
) : ScannerDevice {
    override val category = Device.Category.BARCODE_READER

    /**
     * Set only after `openPort` succeeds, and shared by the reader coroutine and the command
     * methods.
     */
    var serialPort: SerialPort? = null

    /**
     * Runs in its own `CoroutineScope`, not the caller's, so `init` returns while reading goes on;
     * only `close` cancels it.
     */
    var scannerJob: Job? = null

    override suspend fun init(pos: Pos, posNext: PosNext) {
        // Makes repeated calls do nothing; the retry paths clear `initialized` first so that their
        // call to `init` is not skipped.
        if (initialized) {
            return
        }

        super.init(pos, posNext)

        val physicalPort = config.port?.mapToPhysicalPort()
        val port = physicalPort?.platformDeviceFileName()
        // Null here means either no configured port or one with no physical mapping; the method
        // returns without throwing and `initialized` stays false.
        if (port == null) {
            logger.warn("Unsupported or no port specified in configuration. Device will not be initialized.")
            return
        }

        runCatching {
            withContext(Dispatchers.IO) {
                val serialPort = SerialPort.getCommPort(port)

                // The Linux and Windows variants give the same rate; `NONE` or a null value leaves
                // the port's rate unchanged.
                config.baudRate?.let { baudRate ->
                    when (baudRate) {
                        DeviceConfiguration.BaudRate.LINUX_9600 -> serialPort.setBaudRate(9600)
                        DeviceConfiguration.BaudRate.LINUX_19200 -> serialPort.setBaudRate(19200)
                        DeviceConfiguration.BaudRate.WIN_9600 -> serialPort.setBaudRate(9600)
                        DeviceConfiguration.BaudRate.WIN_19200 -> serialPort.setBaudRate(19200)
                        DeviceConfiguration.BaudRate.NONE -> {}
                    }
                }

                if (!serialPort.openPort()) {
                    // Thrown inside `runCatching`, so it reaches `onFailure` below rather than the
                    // caller.
                    throw NextException("Could not open serial port $port for barcode reader", MessageKey.DEVICE_NOT_INITIALIZED_PROPERLY)
                }

                this@SerialBarcodeReader.serialPort = serialPort
                // Set before the reader starts, so the command methods work as soon as `init`
                // returns.
                initialized = true

                scannerJob = CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // Kept across reads, so a code that arrives in several parts is delivered whole.
                        val buffer = StringBuilder()
                        while (true) {
                            if (!serialPort.isOpen) {
                                throw NextException("Serial port $port for barcode reader was closed", MessageKey.DEVICE_NOT_INITIALIZED_PROPERLY)
                            }
                            while (serialPort.bytesAvailable() > 0) {
                                // The read is sized to the bytes waiting at that moment; only the
                                // `bytesRead` returned are used.
                                val bytes = ByteArray(serialPort.bytesAvailable())
                                val bytesRead = serialPort.readBytes(bytes, bytes.size)

                                for (index in 0 until bytesRead) {
                                    // Each byte becomes one char by its numeric value.
                                    val char = bytes[index].toInt().toChar()
                                    when (char) {
                                        // A CR or LF ends a scanned code
                                        '\r', '\n' -> {
                                            // Example: for "  4006381333931\r\n", the CR delivers
                                            // "4006381333931" and clears the buffer; the LF then
                                            // gives an empty string, which is dropped.
                                            val input = buffer.toString().trim()
                                            buffer.clear()

                                            if (input.isNotEmpty()) {
                                                // The manager is looked up through Koin with
                                                // `posNext.qualifier` for each scan; if
                                                // `scannerListener` is null, the code is dropped.
                                                val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
                                                deviceManager.scannerListener?.processScan(input, this@SerialBarcodeReader.posId)
                                            }
                                        }
                                        else -> buffer.append(char)
                                    }
                                }
                            }
                        }
                    } catch (th: Throwable) {
                        // Catches both the closed-port exception and any read failure; clearing
                        // the flag lets the `init` call below reopen the port and start a new
                        // reader, after which this coroutine ends.
                        initialized = false
                        this@SerialBarcodeReader.serialPort?.closePort()
                        logger.warn("Error communicating with serial barcode reader. Reconnecting...", th)
                        kotlinx.coroutines.delay(1000)
                        init(pos, posNext)
                    }
                }

                serialPort
            }
        }.onFailure { e ->
            logger.error("Could not connect to serial barcode reader.", e)

            initialized = false
            // This is the property, not the local port, so a retry happens only if a port was
            // opened at some earlier time; a first failed open is logged and not retried.
            if (serialPort != null) {
                kotlinx.coroutines.delay(1000)
                init(pos, posNext)
            }
        }
    }

    override suspend fun close() {
        super.close()
        // Once this is false, the command methods below write nothing.
        initialized = false
        withContext(Dispatchers.IO) {
            serialPort?.closePort()
            scannerJob?.cancel()
        }
    }


    /**
     * Sends "E"; like the three methods below, it does nothing unless `init` has opened the port.
     */
    suspend fun enableScan() {
        if (!initialized) return
        withContext(Dispatchers.IO) {
            // Each command is one ASCII byte.
            val command = "E".toByteArray()
            serialPort?.writeBytes(command, command.size)
        }
    }

    suspend fun disableScan() {
        if (!initialized) return
        withContext(Dispatchers.IO) {
            val command = "D".toByteArray()
            serialPort?.writeBytes(command, command.size)
        }
    }

    suspend fun beepSuccess() {
        if (!initialized) return
        withContext(Dispatchers.IO) {
            val command = "B".toByteArray()
            serialPort?.writeBytes(command, command.size)
        }
    }

    suspend fun beepError() {
        if (!initialized) return
        withContext(Dispatchers.IO) {
            val command = "F".toByteArray()
            serialPort?.writeBytes(command, command.size)
        }
    }
}
