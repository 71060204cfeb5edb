/*
 * Port that addresses a printer by its system name; each channel request creates a new
 * SystemPrinterChannel for that name.
 */
package net.selsania.korona.pos.next.print.next.models

import net.selsania.korona.pos.next.print.next.output.PrinterChannel
import net.selsania.korona.pos.next.print.next.output.SystemPrinterChannel

class SystemPrinterPort(
    val printerName: String
) : Port {
    override fun createPrinterChannel(): PrinterChannel =
        SystemPrinterChannel(printerName)
}
