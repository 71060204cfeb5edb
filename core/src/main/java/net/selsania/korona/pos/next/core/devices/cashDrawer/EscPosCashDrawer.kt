/*
 * Drives a cash drawer through a PrintNext printer reached over a network port, and follows the
 * drawer's state by polling. init parses the configured host:port value, builds the printer and
 * starts a polling loop. openCashDrawer sends the open command and restarts that loop. Each poll
 * reads the state, tells the listener when it changes, and ends polling once the drawer reads
 * CLOSED.
 */
package net.selsania.korona.pos.next.core.devices.cashDrawer

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.listener.CashDrawerStateListener
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.print.next.PrintNext
import net.selsania.korona.pos.next.print.next.models.NetworkPort
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.printer.PrintMethod
import net.selsania.korona.pos.next.print.next.models.printer.PrinterType

class EscPosCashDrawer(
    override val config: DeviceConfiguration,
    override var initialized: Boolean,
    override val cashDrawerStateListener: CashDrawerStateListener? = null
) : CashDrawerDevice {
    private lateinit var printer: PrintNext
    /**
     * Starts as NOT_PROVIDED, so the first poll that returns any other value notifies the
     * listener.
     */
    private var state: CashDrawerState = CashDrawerState.NOT_PROVIDED
    private lateinit var posId: UUID
    /**
     * Checked by the loop and by updateState. It is cleared by close, or when a poll reads CLOSED.
     */
    private var coroutineRunning: Boolean = false
    private var pollJob: Job? = null

    /**
     * Pause in milliseconds between polls.
     */
    private val sleepTime = 500

    override suspend fun isCashDrawerOpen(): Boolean {
        return this.state == CashDrawerState.OPEN
    }

    // Polls the drawer state until polling is stopped (e.g. once the drawer reports closed)
    private fun startQueryStateRunner(){
        // Each call launches a new loop and keeps its job, so openCashDrawer and close can cancel
        // it; the loop also stops once coroutineRunning turns false.
        pollJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // The first pass polls at once. The flag is set after each poll, so every later pass
            // waits sleepTime (500 ms) before checking the flag again.
            var first = false

            while (true){
                if (first)
                    delay(sleepTime.toLong())

                first = false
                if (!coroutineRunning)
                    break

                updateState()
                first = true
            }
        }
    }

    override suspend fun openCashDrawer() {
        if (!initialized)
            return

        this.printer.openCashDrawer()

        // The previous loop is cancelled and awaited before the flag is set, so only the new loop
        // polls after the open command.
        pollJob?.cancelAndJoin()
        this.coroutineRunning = true
        startQueryStateRunner()
    }

    override suspend fun close() {
        this.coroutineRunning = false
        // cancel does not wait for the job to finish, but the cleared flag also makes any pending
        // pass skip its query.
        pollJob?.cancel()
    }

    override suspend fun queryCashDrawerState(): CashDrawerState {
        if (!initialized)
            return CashDrawerState.NOT_PROVIDED

        try {
            // initialized can be passed as true to the constructor without init ever having built
            // the printer.
            if (!this::printer.isInitialized)
                return CashDrawerState.NOT_PROVIDED

            return this.printer.cashDrawerState()
        }catch (_ : Throwable){
            return CashDrawerState.NOT_PROVIDED
        }
    }

    private suspend fun updateState(){
        if (!coroutineRunning)
            return

        val newState = queryCashDrawerState()
        if (newState != this.state)
            this.cashDrawerStateListener?.onStateChange(this.posId, newState)

        // The loop sees the cleared flag on its next pass and exits, so a closed drawer stops
        // being polled until the next open.
        if (newState == CashDrawerState.CLOSED)
            this.coroutineRunning = false

        this.state = newState
    }

    override suspend fun init(pos: Pos, posNext: PosNext) {
        try {
            val devicePortParameter = config.findDevicePortParameter(pos, posNext) ?: return
            // For "printer-host:9100" the port is 9100, and the host is the text before the last
            // colon. A missing or non-numeric port returns with initialized still false.
            val port = devicePortParameter.substringAfterLast(":").toIntOrNull() ?: return
            // Assigned before polling starts, because updateState passes it to the listener.
            this.posId = pos.id
            val networkPort = NetworkPort(devicePortParameter.substringBeforeLast(":"), port)
            this.printer = PrintNext(
                networkPort,
                PrintMethod.ESC_NEW,
                PrinterType.ESC,
                "IBM437"
            )
        } catch (_: Throwable) {
            // Any failure while building the printer leaves initialized false, so
            // queryCashDrawerState then returns NOT_PROVIDED.
            return
        }

        this.initialized = true
        this.coroutineRunning = true
        startQueryStateRunner()
    }
}
