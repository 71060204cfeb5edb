package net.selsania.korona.pos.next.core

import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import java.io.RandomAccessFile
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.io.path.exists
import kotlin.test.assertEquals
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.selsania.korona.pos.next.core.data.models.listener.ScannerListener
import net.selsania.korona.pos.next.core.devices.scanner.ScannerDevice.ControllableScannerCommand
import net.selsania.korona.pos.next.core.devices.signalLight.SignalLightDevice.SignalLightState
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.utils.Database
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import pos.next.stubs.backoffice.BackOfficeData
import pos.next.stubs.backoffice.backOffice
import pos.next.stubs.backoffice.defaultSeed

/**
 * The serial devices of the POS profile, each on the fixed device file its port names, which a
 * socat pseudo-terminal pair links to a peer in a temporary folder: the barcode reader on USB_COM7
 * (/dev/ttyUSB6) and the Werma terminal signal light on USB_ACM7 (/dev/ttyACM6). Needs socat and
 * the right to add links to /dev.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SerialDevicesTest {
    private val data = BackOfficeData.load(defaultSeed())
    private val port = ServerSocket(0).use { it.localPort }
    private val folder = Files.createTempDirectory("serial")
    private val scanner = SerialPeer(folder.resolve("scanner"), "/dev/ttyUSB6")
    // the signal light answers an unknown command with a line, and RD with its tiers (two on)
    private val light = SerialPeer(folder.resolve("light"), "/dev/ttyACM6", mapOf("SOMEINVALIDCOMMAND\r" to "?\r\n", "RD\r" to "01000\r\n"))
    private val scans = CopyOnWriteArrayList<String>()
    private lateinit var server: EmbeddedServer<*, *>
    private lateinit var posNext: PosNext
    private val posId = UUID.fromString("00000000-0000-4000-8000-000000000040")

    @BeforeAll
    fun start() {
        data.merge("pos_profile", data.findByNumber("pos_profile", "1")!!, json("""{"deviceProfileConfigurations": [
            {"device": "DEFAULT_BARCODE_READER", "port": "USB_COM7", "baudRate": "LINUX_9600"},
            {"device": "WERMA_USB_SIGNALLIGHT", "port": "USB_ACM7"}]}"""))
        server = embeddedServer(CIO, port = port, host = "127.0.0.1") { backOffice(data, "pos", "pos") }.start()
        posNext = startPosNext(port, data, Database(), listeners = listOf(
            activePosProfileListener,
            object : ScannerListener { override suspend fun processScan(text: String, posId: UUID) { scans += text } },
        ))
        runBlocking { posNext.get<DeviceManager>().initPosDevices(posId) }
    }

    @AfterAll
    fun stop() {
        runBlocking { posNext.get<DeviceManager>().closeDevices() }
        posNext.shutdownWithDatabases()
        server.stop()
        scanner.close()
        light.close()
    }

    @Test
    fun theBarcodeReaderHandsOnScansAndTakesCommands() = runBlocking {
        scanner.write("4000000000024\r\n")
        withTimeout(5_000) { while (scans.isEmpty()) delay(50) }
        assertEquals(listOf("4000000000024"), scans)
        // each command is one byte, and each must reach the reader, in the order sent
        ControllableScannerCommand.entries.forEach { posNext.get<DeviceManager>().sendScannerCommand(posId, it) }
        withTimeout(5_000) { while (!scanner.received.endsWith("EDBF")) delay(50) }
    }

    @Test
    fun aCodeThatArrivesInPartsIsHandedOnWhole() = runBlocking {
        scans.clear()
        // the reader sends the code in two parts, with a pause in which nothing is to be read
        scanner.write("40000")
        delay(500)
        scanner.write("00000048\r\n")
        withTimeout(5_000) { while (scans.isEmpty()) delay(50) }
        assertEquals(listOf("4000000000048"), scans)
        scans.clear()
    }

    @Test
    fun theSignalLightShowsTheState() = runBlocking {
        posNext.get<DeviceManager>().setSignalLightState(posId, SignalLightState.ERROR)
        // the third tier (red) on, the others off
        withTimeout(5_000) { while (!light.received.endsWith("WR00100\r")) delay(50) }
    }
}

/**
 * One end of a socat pseudo-terminal pair, the other end linked to [device]: keeps what the device
 * sends and answers each text that what it received ends with.
 */
private class SerialPeer(link: Path, device: String, private val answers: Map<String, String> = emptyMap()) : AutoCloseable {
    private val socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$device", "pty,raw,echo=0,link=$link").inheritIO().start()
    private val file: RandomAccessFile
    @Volatile var received = ""

    init {
        while (!(link.exists() && Path.of(device).exists())) check(socat.isAlive) { "socat ended" }.also { Thread.sleep(20) }
        file = RandomAccessFile(link.toFile(), "rw")
        thread(isDaemon = true) {
            while (true) {
                val byte = runCatching { file.read() }.getOrDefault(-1).takeIf { it >= 0 } ?: break
                received += byte.toChar()
                answers.entries.firstOrNull { received.endsWith(it.key) }?.let { write(it.value) }
            }
        }
    }

    fun write(text: String) = synchronized(file) { file.write(text.toByteArray()) }

    override fun close() {
        socat.destroy()
        socat.waitFor()
    }
}
