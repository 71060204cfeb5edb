/*
 * Lists five paper widths, from MM_58 to MM_80, plus UNKNOWN.
 */
package net.selsania.korona.pos.next.print.next.models.printer

enum class PaperWidth {
    MM_58,
    MM_60,
    MM_70,
    MM_76,
    MM_80,
    UNKNOWN
}
