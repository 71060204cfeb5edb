/*
 * Drives a signal light over a serial port with jSerialComm, mapping OK, warning, error and
 * disabled states to fixed RGB color commands. init opens and configures the port and sends a
 * probe command. It waits for the device's reply line, and only then stores the port and marks the
 * device initialized. Each enable or disable method checks that flag and writes its color command
 * on the IO dispatcher under a shared mutex. It then records the color and state and pauses for
 * commandDelay. close clears the flag, so later commands are skipped until init succeeds again.
 */
package net.selsania.korona.pos.next.core.devices.signalLight

import com.fazecast.jSerialComm.SerialPort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

class Werma816BeaconSignalLight(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
) : WermaSignalLight(), SignalLightDevice {
    /**
     * Only assigned in updateColor, so reading it before the first command completes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var color: Color
    /**
     * Held around each write and its following delay, so concurrent callers send one command at a
     * time, each spaced by commandDelay.
     */
    val mutex = Mutex()
    /**
     * Set only after the probe in init gets its reply; close closes the port but leaves this
     * reference set, which is what enables init's retry path.
     */
    var serialPort: SerialPort? = null

    override var signalState: SignalLightDevice.SignalLightState =
        SignalLightDevice.SignalLightState.OK


    override suspend fun init(pos: Pos, posNext: PosNext) {
        // A repeat call on an initialized device does nothing, so the port is never opened twice.
        if (initialized) return

        // A missing port, or one that maps to no device file, ends init here with initialized
        // still false.
        val comPort = config.port?.mapToPhysicalPort()?.platformDeviceFileName()
        if (comPort == null) {
            logger.warn("Unsupported or no port specified in configuration. Device will not be initialized.")
            return
        }

        runCatching {
            // The 5000 ms limit covers opening the port and the whole probe exchange.
            withTimeout(5000) {
                withContext(Dispatchers.IO) {
                    val sp = SerialPort.getCommPort(comPort)
                    // NONE and an unset rate both fall back to 9600; the LINUX_ and WIN_ variants
                    // differ only in name here, giving 9600 or 19200.
                    val baudRate = when (config.baudRate) {
                        DeviceConfiguration.BaudRate.LINUX_9600 -> 9600
                        DeviceConfiguration.BaudRate.LINUX_19200 -> 19200
                        DeviceConfiguration.BaudRate.WIN_9600 -> 9600
                        DeviceConfiguration.BaudRate.WIN_19200 -> 19200
                        DeviceConfiguration.BaudRate.NONE -> 9600
                        null -> 9600
                    }
                    // 8 data bits, one stop bit, no parity, and no flow control on the next line.
                    sp.setComPortParameters(baudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY)
                    sp.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED)
                    if (!sp.openPort()) {
                        throw NextException(
                            "Could not open serial port $comPort for signal light device.",
                            MessageKey.DEVICE_NOT_INITIALIZED_PROPERLY
                        )
                    }
                    try {
                        // Test if everything works
                        sp.writeBytes(
                            "SOMEINVALIDCOMMAND\r".toByteArray(Charsets.US_ASCII),
                            "SOMEINVALIDCOMMAND\r".toByteArray(Charsets.US_ASCII).size
                        )
                        // Reads one byte at a time until a newline arrives, discarding everything
                        // before it. readBytes does not observe coroutine cancellation, so
                        // ensureActive between reads is what lets the timeout end this loop when
                        // the device never sends a newline.
                        do {
                            ensureActive()
                            val buffer = ByteArray(1)
                            sp.readBytes(buffer, 1)
                        } while (buffer.first() != '\n'.code.toByte())
                        delay(commandDelay)
                        // The port is published and the flag set only after the reply, so command
                        // methods never write to a port that has not answered.
                        serialPort = sp
                        initialized = true
                        sp
                    } catch (e: Throwable) {
                        // Any failure, including the timeout's cancellation, closes the port
                        // before rethrowing so it is not left open.
                        sp.closePort()
                        throw e
                    }
                }
            }
        }.onFailure { e ->
            logger.error("Could not connect to signal light device.", e)
            initialized = false
            // Retries only when serialPort still holds a port from an earlier successful init; on
            // a first attempt the failure is final. Each retry waits one second and calls init
            // again, with no limit on attempts.
            if (serialPort == null) return
            delay(1000)
            init(pos, posNext)
        }
    }

    override suspend fun close() {
        // Cleared before closing, so command methods skip their writes from this point on.
        initialized = false
        withContext(Dispatchers.IO) {
            serialPort?.closePort()
        }
    }

    override suspend fun disable() {
        if (!initialized) {
            logger.warn("Device not initialized properly")
            return
        }
        runCatching {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    writeColor(COLOR_DISABLED).toByteArray(Charsets.US_ASCII).let {
                        // writeBytes returns a negative count on a write error, which becomes an
                        // exception caught by runCatching; a null port yields 0 and counts as
                        // success, so the state is still updated.
                        if ((serialPort?.writeBytes(it, it.size) ?: 0) < 0) error("Serial write failed")
                        // signalState follows the last color requested; a failed write leaves it
                        // unchanged.
                        updateColor(COLOR_DISABLED)
                        delay(commandDelay)
                    }
                }
            }
        }.onFailure { e ->
            logger.warn("Failed to send device command", e)
        }
    }

    /**
     * Same sequence as disable, sending COLOR_ERROR and setting signalState to ERROR.
     */
    override suspend fun enableError() {
        if (!initialized) {
            logger.warn("Device not initialized properly")
            return
        }
        runCatching {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    writeColor(COLOR_ERROR).toByteArray(Charsets.US_ASCII).let {
                        if ((serialPort?.writeBytes(it, it.size) ?: 0) < 0) error("Serial write failed")
                        updateColor(COLOR_ERROR)
                        delay(commandDelay)
                    }
                }
            }
        }.onFailure { e ->
            logger.warn("Failed to send device command", e)
        }
    }

    /**
     * Same sequence as disable, sending COLOR_WARNING and setting signalState to WARNING.
     */
    override suspend fun enableWarning() {
        if (!initialized) {
            logger.warn("Device not initialized properly")
            return
        }
        runCatching {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    writeColor(COLOR_WARNING).toByteArray(Charsets.US_ASCII).let {
                        if ((serialPort?.writeBytes(it, it.size) ?: 0) < 0) error("Serial write failed")
                        updateColor(COLOR_WARNING)
                        delay(commandDelay)
                    }
                }
            }
        }.onFailure { e ->
            logger.warn("Failed to send device command", e)
        }
    }

    /**
     * Same sequence as disable, sending COLOR_OK and setting signalState to OK.
     */
    override suspend fun enableOK() {
        if (!initialized) {
            logger.warn("Device not initialized properly")
            return
        }
        runCatching {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    writeColor(COLOR_OK).toByteArray(Charsets.US_ASCII).let {
                        if ((serialPort?.writeBytes(it, it.size) ?: 0) < 0) error("Serial write failed")
                        updateColor(COLOR_OK)
                        delay(commandDelay)
                    }
                }
            }
        }.onFailure { e ->
            logger.warn("Failed to send device command", e)
        }
    }

    private fun updateColor(color: Color) {
        this.color = color
        // Colors compare by value as data class instances, so any color other than the three
        // active constants maps to OFF, COLOR_DISABLED included.
        signalState = when (color) {
            COLOR_OK -> SignalLightDevice.SignalLightState.OK
            COLOR_WARNING -> SignalLightDevice.SignalLightState.WARNING
            COLOR_ERROR -> SignalLightDevice.SignalLightState.ERROR
            else -> SignalLightDevice.SignalLightState.OFF // disabled
        }
    }

    /**
     * Each channel is a pair of characters sent as two ASCII digits; red(), green() and blue()
     * join a pair into that string, so '6' to '4' gives "64".
     */
    data class Color(
        val red: Pair<Char, Char>,
        val green: Pair<Char, Char>,
        val blue: Pair<Char, Char>,
    ) {
        fun red(): String {
            return StringBuilder().append(red.first).append(red.second).toString()
        }

        fun green(): String {
            return StringBuilder().append(green.first).append(green.second).toString()
        }

        fun blue(): String {
            return StringBuilder().append(blue.first).append(blue.second).toString()
        }
    }

    companion object {
        val COLOR_DISABLED = Color(
            '0' to '0',
            '0' to '0',
            '0' to '0',
        )
        val COLOR_ERROR = Color(
            '6' to '4',
            '0' to '0',
            '0' to '0',
        )
        val COLOR_WARNING = Color(
            '6' to '4',
            '6' to '4',
            '0' to '0',
        )
        val COLOR_OK = Color(
            '0' to '0',
            '6' to '4',
            '0' to '0',
        )

        /**
         * Builds the command as WR00, then the red, green and blue strings, then a carriage
         * return. For COLOR_WARNING this gives WR00646400 plus \r, and for COLOR_OK it gives
         * WR00006400 plus \r.
         */
        private fun writeColor(color: Color): String {
            return StringBuilder()
                .append("WR00")
                .append(color.red())
                .append(color.green())
                .append(color.blue())
                .append('\r').toString()
        }
    }
}
