/*
 * Runs a virtual ZVT terminal server on the port and blocks the caller until that thread ends. The
 * first lambda runs serverReady on a separate thread, then interrupts the server.
 */
package net.selsania.korona.pos.payment.misc.util

import kotlin.concurrent.thread

import kotlinx.coroutines.runBlocking

import net.selsania.korona.pos.zvt.workflow.VirtualTerminal

fun zvtTestTerminalServer(
    port: Int = 22000,
    serverReady: suspend () -> Unit,
) {
    // A nullable var lets the lambda refer to the thread before the assignment finishes.
    var serverThread: Thread? = null
    serverThread = VirtualTerminal.createVirtualTerminalThread(
        port,
        false,
        {
            // run the callback off the server thread, then stop the server
            thread {
                runBlocking {
                    serverReady()
                    serverThread?.interrupt()
                }
            }
        },
        {
            throw it
        },
    )
    serverThread.start()
    serverThread.join()
}
