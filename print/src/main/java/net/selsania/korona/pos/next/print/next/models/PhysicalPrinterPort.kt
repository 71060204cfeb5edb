/*
 * Port backed by a PhysicalPrinterChannel.PhysicalPort.
 */
package net.selsania.korona.pos.next.print.next.models

import net.selsania.korona.pos.next.print.next.output.PhysicalPrinterChannel

class PhysicalPrinterPort(
    val port: PhysicalPrinterChannel.PhysicalPort
) : Port {
    /**
     * Return type narrows PrinterChannel; each call wraps the port in a new channel.
     */
    override fun createPrinterChannel(): PhysicalPrinterChannel =
        PhysicalPrinterChannel(port)
}
