/*
 * Drives a five-tier signal light over a serial port by sending ASCII "WR" commands that set each
 * tier, with OK, warning and error mapped to tiers one, two and three. init resolves the
 * configured port and opens it with 8 data bits, one stop bit, no parity and no flow control. It
 * then reads back the device's reply to a probe line, sends "RD" and reads seven bytes to learn
 * which state is currently lit. The disable and enable methods write only after init has set
 * initialized, and each holds a shared mutex across its write and the commandDelay pause that
 * follows. close clears initialized and closes the port.
 */
package net.selsania.korona.pos.next.core.devices.signalLight

import com.fazecast.jSerialComm.SerialPort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.signalLight.SignalLightDevice.SignalLightState
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

class WermaTerminalSignalLight(
    override val config: DeviceConfiguration,
    override var initialized: Boolean
) : WermaSignalLight(), SignalLightDevice {
    /**
     * Stays ERROR until init reads a lit mapped tier or a command method succeeds.
     */
    override var signalState: SignalLightState = SignalLightState.ERROR
    /**
     * Serializes command writes so that each write and its commandDelay pause finish before the
     * next command starts.
     */
    private val mutex = Mutex()

    /**
     * Assigned only at the end of a successful init; when it is null, a command's write is
     * skipped, counts as 0 and the state is still updated.
     */
    var serialPort: SerialPort? = null

    @Suppress("unused")
    enum class TerminalTier(val index: Int) {
        ONE(1),
        TWO(2),
        THREE(3),
        FOUR(4),
        FIVE(5)
    }

    @Suppress("unused")
    enum class TierState(val identifier: Char) {
        OFF('0'),
        ON('1'),
        BLINK_1('2'),
        BLINK_2('3'),
        NO_CHANGE('X')
    }

    companion object {
        private val writeDisabledTiers = mutableMapOf(
            TerminalTier.ONE to TierState.OFF,
            TerminalTier.TWO to TierState.OFF,
            TerminalTier.THREE to TierState.OFF,
            TerminalTier.FOUR to TierState.OFF,
            TerminalTier.FIVE to TierState.OFF,
        )

        /**
         * A tier missing from the map becomes 'X', which is NO_CHANGE; for example,
         * writeWarningTiers yields "WR01000\r" and a map holding only ONE to ON yields
         * "WR1XXXX\r".
         */
        private fun writeTierMap(tierMap: Map<TerminalTier, TierState>): String {
            val tierString = TerminalTier.entries.fold("") { str, tier ->
                str + (tierMap[tier]?.identifier ?: 'X')
            }

            return "WR$tierString\r"
        }

        private val writeErrorTiers = mutableMapOf(
            TerminalTier.ONE to TierState.OFF,
            TerminalTier.TWO to TierState.OFF,
            TerminalTier.THREE to TierState.ON,
            TerminalTier.FOUR to TierState.OFF,
            TerminalTier.FIVE to TierState.OFF
        )

        private val writeWarningTiers = mutableMapOf(
            TerminalTier.ONE to TierState.OFF,
            TerminalTier.TWO to TierState.ON,
            TerminalTier.THREE to TierState.OFF,
            TerminalTier.FOUR to TierState.OFF,
            TerminalTier.FIVE to TierState.OFF
        )

        private val writeOKTiers = mutableMapOf(
            TerminalTier.ONE to TierState.ON,
            TerminalTier.TWO to TierState.OFF,
            TerminalTier.THREE to TierState.OFF,
            TerminalTier.FOUR to TierState.OFF,
            TerminalTier.FIVE to TierState.OFF
        )

        /**
         * Tiers four and five have no entry, so if init finds either of them lit, the lookup
         * throws and init fails through onFailure.
         */
        internal val tierToSignalLightState = mapOf(
            TerminalTier.ONE to SignalLightState.OK,
            TerminalTier.TWO to SignalLightState.WARNING,
            TerminalTier.THREE to SignalLightState.ERROR
        )
    }

    override suspend fun init(pos: Pos, posNext: PosNext) {
        if (initialized) {
            return
        }
        // If the configured port is missing or either mapping step yields null, init logs and
        // returns with initialized still false.
        val port = config.port?.let { it.mapToPhysicalPort() }?.let {
            it.platformDeviceFileName()
        } ?: run {
            logger.warn("Unsupported or no port specified in configuration. Device will not be initialized.")
            return
        }

        var openedPort: SerialPort? = null
        runCatching {
            // Bounds the whole handshake at five seconds; the yield calls in the read loops let
            // the timeout cancel reads that never complete.
            withTimeout(5000L) {
                withContext(Dispatchers.IO) {
                    val com = SerialPort.getCommPort(port)
                    // A null baud rate or NONE falls back to 9600.
                    com.setComPortParameters(
                        config.baudRate?.let {
                            when (it) {
                                DeviceConfiguration.BaudRate.LINUX_9600 -> 9600
                                DeviceConfiguration.BaudRate.LINUX_19200 -> 19200
                                DeviceConfiguration.BaudRate.WIN_9600 -> 9600
                                DeviceConfiguration.BaudRate.WIN_19200 -> 19200
                                DeviceConfiguration.BaudRate.NONE -> 9600
                            }
                        } ?: 9600,
                        8, 1, 0
                    )
                    com.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED)
                    if (!com.openPort()) {
                        throw NextException(
                            "Could not open serial port $port for signal light device.",
                            MessageKey.DEVICE_NOT_INITIALIZED_PROPERLY
                        )
                    }
                    // Recorded as soon as the port opens so that onFailure can close it if a later
                    // step fails.
                    openedPort = com

                    // The device's reply to this line is consumed up to the newline so that the RD
                    // reply read later does not start with leftover bytes.
                    val command = "SOMEINVALIDCOMMAND\r".toByteArray(Charsets.US_ASCII)
                    com.writeBytes(command, command.size)

                    // Read the response byte by byte until a newline arrives
                    val readControlPlus = ByteArray(1)
                    do {
                        // A read returning 0 bytes leaves the previous byte in place, so the loop
                        // spins, yielding each time, until a newline arrives or the timeout fires.
                        com.readBytes(readControlPlus, 1)
                        yield()
                    } while (readControlPlus[0] != '\n'.code.toByte())

                    delay(commandDelay)

                    val readCommand = "RD\r".toByteArray(Charsets.US_ASCII)
                    com.writeBytes(readCommand, readCommand.size)

                    // Accumulates partial reads at offset readCount until all seven bytes are in;
                    // tier n is read from byte n-1.
                    val characterArray = ByteArray(7)
                    var readCount = 0
                    while (readCount < characterArray.size) {
                        val n = com.readBytes(characterArray, characterArray.size - readCount, readCount)
                        if (n > 0) readCount += n
                        yield()
                    }

                    // Read out and set current state
                    // If multiple tiers are on, the highest one determines the state
                    TerminalTier.entries.forEach { tier ->
                        if (characterArray[tier.index - 1] == TierState.ON.identifier.code.toByte()) {
                            // Later tiers overwrite earlier ones, so bytes '0','1','1' for tiers
                            // one to three give WARNING and then ERROR, and the state ends as
                            // ERROR; if no tier is '1', signalState keeps its previous value.
                            signalState = tierToSignalLightState[tier]
                                ?: throw NextException(
                                    "No value was present for type ${SignalLightState::class.simpleName}.",
                                    MessageKey.GENERAL_ERROR
                                )
                        }
                    }

                    delay(commandDelay)
                    // These are set last, so a failure at any earlier step leaves both unchanged.
                    serialPort = com
                    initialized = true
                    com
                }
            }
        }.onFailure {
            logger.error("Could not connect to signal light device.", it)
            initialized = false
            // Closes the port opened in this attempt unless it is the same object already held in
            // serialPort.
            openedPort?.takeIf { it !== serialPort }?.let { withContext(Dispatchers.IO) { it.closePort() } }
            // A retry happens only when serialPort was set by an earlier successful init: it waits
            // one second and calls init again, repeating for as long as attempts keep failing, and
            // otherwise gives up with initialized false.
            if (serialPort != null) {
                delay(1000L)
                init(pos, posNext)
            } else {
                return
            }
        }
    }

    override suspend fun close() {
        // Cleared before closing so the command methods stop writing; serialPort itself stays
        // assigned.
        initialized = false
        withContext(Dispatchers.IO) {
            serialPort?.closePort()
        }
    }

    /**
     * Sends "WR00000\r" to turn every tier off and records OFF; failures are logged, not rethrown.
     */
    override suspend fun disable() {
        if (!initialized) {
            logger.warn("Device not initialized properly")
            return
        }
        runCatching {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    val command = writeTierMap(writeDisabledTiers).toByteArray(Charsets.US_ASCII)
                    // A negative write count throws, which skips the state update and the delay
                    // and is caught by runCatching below.
                    if ((serialPort?.writeBytes(command, command.size) ?: 0) < 0) error("Serial write failed")
                    signalState = SignalLightState.OFF
                    delay(commandDelay)
                }
            }
        }.onFailure {
            logger.warn("Failed to send device command", it)
        }
    }

    /**
     * Sends "WR00100\r", lighting only tier three, and records ERROR once the write does not
     * report a negative count.
     */
    override suspend fun enableError() {
        if (!initialized) {
            logger.warn("Device not initialized properly")
            return
        }
        runCatching {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    val command = writeTierMap(writeErrorTiers).toByteArray(Charsets.US_ASCII)
                    if ((serialPort?.writeBytes(command, command.size) ?: 0) < 0) error("Serial write failed")
                    signalState = SignalLightState.ERROR
                    delay(commandDelay)
                }
            }
        }.onFailure {
            logger.warn("Failed to send device command", it)
        }
    }

    /**
     * Sends "WR01000\r", lighting only tier two, and records WARNING once the write does not
     * report a negative count.
     */
    override suspend fun enableWarning() {
        if (!initialized) {
            logger.warn("Device not initialized properly")
            return
        }
        runCatching {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    val command = writeTierMap(writeWarningTiers).toByteArray(Charsets.US_ASCII)
                    if ((serialPort?.writeBytes(command, command.size) ?: 0) < 0) error("Serial write failed")
                    signalState = SignalLightState.WARNING
                    delay(commandDelay)
                }
            }
        }.onFailure {
            logger.warn("Failed to send device command", it)
        }
    }

    /**
     * Sends "WR10000\r", lighting only tier one, and records OK once the write does not report a
     * negative count.
     */
    override suspend fun enableOK() {
        if (!initialized) {
            logger.warn("Device not initialized properly")
            return
        }
        runCatching {
            withContext(Dispatchers.IO) {
                mutex.withLock {
                    val command = writeTierMap(writeOKTiers).toByteArray(Charsets.US_ASCII)
                    if ((serialPort?.writeBytes(command, command.size) ?: 0) < 0) error("Serial write failed")
                    signalState = SignalLightState.OK
                    delay(commandDelay)
                }
            }
        }.onFailure {
            logger.warn("Failed to send device command", it)
        }
    }
}
