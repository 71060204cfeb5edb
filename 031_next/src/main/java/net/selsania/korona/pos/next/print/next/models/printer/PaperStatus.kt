package net.selsania.korona.pos.next.print.next.models.printer

internal enum class PaperStatus {
    SUFFICIENT,
    NEAR_END,
    END,
    NOT_PROVIDED
}
