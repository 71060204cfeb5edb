/*
 * Sealed, so implementations exist only in this module and package.
 */
package net.selsania.korona.pos.next.print.next.models

import net.selsania.korona.pos.next.print.next.output.PrinterChannel

sealed interface Port {

    fun createPrinterChannel(): PrinterChannel
}
