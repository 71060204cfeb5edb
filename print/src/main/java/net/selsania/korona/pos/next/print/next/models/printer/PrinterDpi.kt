/*
 * Gives each printer resolution level its exact dots-per-inch figure.
 */
package net.selsania.korona.pos.next.print.next.models.printer

enum class PrinterDpi(val realValue: Double) {
    TWO_HUNDRED(203.2),
    THREE_HUNDRED(304.9),
    SIX_HUNDRED(600.0),
}
