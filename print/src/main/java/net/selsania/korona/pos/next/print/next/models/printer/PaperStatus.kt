/*
 * Enumerates four paper states: sufficient, near end, end and not provided.
 */
package net.selsania.korona.pos.next.print.next.models.printer

enum class PaperStatus {
    SUFFICIENT,
    NEAR_END,
    END,
    NOT_PROVIDED
}
