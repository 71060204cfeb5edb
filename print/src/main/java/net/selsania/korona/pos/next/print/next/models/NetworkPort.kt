/*
 * Port that reaches a printer by host name and port number.
 */
package net.selsania.korona.pos.next.print.next.models

import net.selsania.korona.pos.next.print.next.output.PrinterChannel
import net.selsania.korona.pos.next.print.next.output.SocketPrinterChannel

class NetworkPort(
    val host: String,
    val port: Int
) : Port {
    /**
     * Creates a new SocketPrinterChannel on every call.
     */
    override fun createPrinterChannel(): PrinterChannel =
        SocketPrinterChannel(host, port)
}
