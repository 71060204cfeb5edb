/*
 * Common contract for the printer types, such as FGLPrinter: a PrinterChannel plus suspend calls
 * to print bytes, read paper status, and open or query the cash drawer. Because it is sealed,
 * implementations must be in this package and module.
 */
package net.selsania.korona.pos.next.print.next.printers

import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.printer.PaperStatus
import net.selsania.korona.pos.next.print.next.output.PrinterChannel

sealed interface Printer {
    val channel: PrinterChannel
    suspend fun openCashDrawer()
    suspend fun cashDrawerState(): CashDrawerState
    suspend fun getPaperStatus(): PaperStatus
    suspend fun print(byteArray: ByteArray)
}
