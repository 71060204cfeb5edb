/*
 * Picks a printer implementation from the printer type during construction, then forwards
 * cash-drawer and print calls to it as suspend functions.
 */
package net.selsania.korona.pos.next.print.next

import net.selsania.korona.pos.next.print.next.models.Port
import net.selsania.korona.pos.next.print.next.models.cashdrawer.CashDrawerState
import net.selsania.korona.pos.next.print.next.models.printer.PrintMethod
import net.selsania.korona.pos.next.print.next.models.printer.PrinterType
import net.selsania.korona.pos.next.print.next.printers.EscPosPrinter
import net.selsania.korona.pos.next.print.next.printers.FGLPrinter
import net.selsania.korona.pos.next.print.next.printers.Printer

class PrintNext(
    port: Port,
    printMethod: PrintMethod,
    printerType: PrinterType,
    codePage: String,
) {

    /**
     * Evaluated once during construction, so port.createPrinterChannel() runs when PrintNext is
     * built; the when covers every PrinterType value, and codePage and printMethod reach only
     * EscPosPrinter.
     */
    val printer: Printer = when(printerType) {
        PrinterType.ESC -> EscPosPrinter(
            channel = port.createPrinterChannel(),
            codePage = codePage,
            printMethod = printMethod
        )
        PrinterType.FGL -> FGLPrinter(
            channel = port.createPrinterChannel()
        )
    }

    suspend fun openCashDrawer() = printer.openCashDrawer()

    suspend fun cashDrawerState(): CashDrawerState = printer.cashDrawerState()

    suspend fun print(byteArray: ByteArray) = printer.print(byteArray)

}
