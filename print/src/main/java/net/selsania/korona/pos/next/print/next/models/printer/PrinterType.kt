/*
 * Distinguishes two printer types, ESC and FGL, carrying no further data.
 */
package net.selsania.korona.pos.next.print.next.models.printer

enum class PrinterType {
    ESC,
    FGL,
}
