/*
 * Polls a cash drawer server over TCP on a background coroutine and reports state changes to an
 * optional listener. init reads port, hostname and timeout from the device configuration, sets the
 * running flag and starts a loop that calls updateState, then waits sleepTime milliseconds. Each
 * pass takes and clears any pending open request under the instance lock, sends a one-byte command
 * through a non-blocking channel and maps the one-byte reply to a state. The result is cached in
 * open, which the query methods return without contacting the server.
 */
package net.selsania.korona.pos.next.core.devices.cashDrawer

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.SocketChannel
import java.util.UUID
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class KoronaCashDrawer(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val cashDrawerStateListener: CashDrawerStateListener? = null
) : CashDrawerDevice {
    /**
     * Parameter names that init looks up in the device configuration.
     */
    companion object {
        private const val PORT = "port"
        private const val HOSTNAME = "hostname"
        private const val TIMEOUT = "timeoutMillis"
    }

    /**
     * Defaults kept when the configuration has no value; port stays a string and is parsed on each
     * query, so a non-numeric value throws a RuntimeException that queryServer catches.
     */
    private var port: String = "20020"
    private var hostName: String = "localhost"
    private var timeoutMillis: Long = 5000

    /**
     * Last polled state; it starts as NOT_PROVIDED until a query succeeds.
     */
    private var open = CashDrawerState.NOT_PROVIDED
    /**
     * Delay between polls: reset to 500 after a reply byte is read, doubled after each caught
     * exception and capped at 60000, so 500, 1000, 2000 up to 32000, then 60000.
     */
    private var sleepTime: Int = 500
    /**
     * One-shot request set by openCashDrawer and consumed by updateState, so several requests
     * between two polls send a single 'O'.
     */
    private var tryOpenCashDrawer = false
    private val logger: Logger = LoggerFactory.getLogger(KoronaCashDrawer::class.java)

    private var coroutineRunning = false
    private lateinit var posId: UUID

    private fun startQueryStateRunner() {
        // The scope is not stored, so the loop ends only when coroutineRunning turns false; each
        // init call starts another loop.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            while (coroutineRunning) {
                updateState()
                delay(sleepTime.toLong())
            }
        }
    }

    private suspend fun updateState() {
        if (!coroutineRunning) {
            return;
        }
        // Read and clear under the same lock openCashDrawer uses, so a request made during the
        // network query stays set for the next pass.
        val tryOpen = synchronized(this) {
            val requested = tryOpenCashDrawer
            tryOpenCashDrawer = false
            requested
        }

        val newState = queryServer(tryOpen)
        // The listener hears only changes; a failed query yields NOT_PROVIDED, so an outage after
        // OPEN is reported once as NOT_PROVIDED.
        if (newState != open) {
            cashDrawerStateListener?.onStateChange(posId, newState)
        }
        open = newState
    }

    // Sends 'O' (open) or 'G' (get state) and reads back one byte; '1' means the drawer is open
    private fun queryServer(tryOpenCashDrawer: Boolean): CashDrawerState {
        var ret = CashDrawerState.NOT_PROVIDED
        try {
            Selector.open().use { selector ->
                SocketChannel.open().use { socket ->
                    socket.configureBlocking(false)
                    // The write branch is gated by written, so the command is sent once even
                    // though OP_WRITE is registered.
                    socket.register(selector, SelectionKey.OP_CONNECT or SelectionKey.OP_READ or SelectionKey.OP_WRITE)
                    socket.connect(InetSocketAddress(InetAddress.getByName(hostName), port.toInt()))

                    var written = false
                    // The loop ends when the socket closes, after a reply byte is read or
                    // after a failed connect or write, or when select times out.
                    while (socket.isOpen) {
                        // Zero ready keys means the timeout passed, and the result stays
                        // NOT_PROVIDED.
                        if (selector.select(timeoutMillis) == 0) {
                            break
                        }
                        val it = selector.selectedKeys().iterator()
                        while (it.hasNext()) {
                            val key = it.next()
                            it.remove()
                            if (key.isValid && key.isConnectable) {
                                // A false result means the connect is still pending; closing the
                                // channel ends the outer loop.
                                if (!socket.finishConnect()) {
                                    try {
                                        socket.close()
                                    } catch (e2: IOException) {
                                        // ignored
                                    }
                                }
                            }
                            if (!written && key.isValid && key.isWritable) {
                                val buf = ByteBuffer.allocateDirect(1)
                                val toSend = if (tryOpenCashDrawer) 'O' else 'G'
                                buf.put(toSend.code.toByte())
                                buf.flip()
                                val numBytesWritten = socket.write(buf)
                                if (numBytesWritten < 1) {
                                    try {
                                        socket.close()
                                    } catch (e2: IOException) {
                                        // ignored
                                    }
                                }
                                written = true
                                // After sending, only replies are of interest.
                                key.interestOps(SelectionKey.OP_READ)
                            }
                            if (written && key.isValid && key.isReadable) {
                                val buf = ByteBuffer.allocateDirect(1)
                                val numBytesRead = socket.read(buf)
                                socket.close()
                                // A read of 0 or -1 at end of stream leaves the result
                                // NOT_PROVIDED.
                                if (numBytesRead > 0) {
                                    buf.flip()
                                    val state = buf.get()
                                    // Any byte other than '1', such as '0', counts as CLOSED.
                                    ret = if (state == '1'.code.toByte()) CashDrawerState.OPEN else CashDrawerState.CLOSED
                                    sleepTime = 500
                                    try {
                                        socket.close()
                                    } catch (e2: IOException) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: RuntimeException) {
            logger.error("error updateState", e)
            // Backoff on failure, e.g. 40000 doubles to 80000 and is capped to 60000.
            sleepTime = min(sleepTime * 2.0, 60000.0).toInt()
        } catch (e: IOException) {
            logger.error("error updateState", e)
            sleepTime = min(sleepTime * 2.0, 60000.0).toInt()
        }
        return ret
    }

    /**
     * NOT_PROVIDED is reported as not open.
     */
    override suspend fun isCashDrawerOpen(): Boolean {
        return when (open) {
            CashDrawerState.OPEN -> true
            CashDrawerState.CLOSED -> false
            CashDrawerState.NOT_PROVIDED -> false
        }
    }

    /**
     * Only flags the request; the drawer opens on the next poll, up to sleepTime later.
     */
    override suspend fun openCashDrawer() {
        synchronized(this) {
            tryOpenCashDrawer = true
        }
    }

    override suspend fun close() {
        // The loop sees this at its next check, after the current query and delay finish.
        coroutineRunning = false
    }

    override suspend fun queryCashDrawerState(): CashDrawerState {
        return open
    }

    /**
     * Must run before polling, because updateState reads posId when the state changes.
     */
    override suspend fun init(pos: Pos, posNext: PosNext) {
        posId = pos.id
        config.findDeviceConfigValueForParam(PORT, pos, posNext)?.let { port = it }
        config.findDeviceConfigValueForParam(HOSTNAME, pos, posNext)?.let { hostName = it }
        // A non-numeric timeout value throws from toLong here, before the loop starts.
        config.findDeviceConfigValueForParam(TIMEOUT, pos, posNext)?.let { timeoutMillis = it.toLong() }

        coroutineRunning = true
        startQueryStateRunner()
    }
}
