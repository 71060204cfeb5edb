/*
 * Enumerates the kinds of receipt, from a normal sale to reversal and gift.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

enum class ReceiptType {
    RECEIPT,
    REVERSAL,
    CANCELLATION,
    VOIDED,
    GIFT,
}
