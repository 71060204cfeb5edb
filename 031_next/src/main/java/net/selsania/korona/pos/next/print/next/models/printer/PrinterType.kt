package net.selsania.korona.pos.next.print.next.models.printer

internal enum class PrinterType {
    ESC,
    FGL,
}
