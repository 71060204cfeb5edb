/*
 * Enumerates six print methods: old and new ESC and BIT, landscape, portrait.
 */
package net.selsania.korona.pos.next.print.next.models.printer

enum class PrintMethod {
    ESC_OLD,
    ESC_NEW,
    BIT_OLD,
    BIT_NEW,
    LANDSCAPE,
    PORTRAIT
}
