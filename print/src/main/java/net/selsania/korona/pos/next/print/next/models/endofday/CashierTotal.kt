/*
 * Holds immutable end-of-day totals, pairing a BigDecimal amount with a Long count for each
 * category, with every field defaulting to zero.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

/**
 * As a data class it offers copy() for changing single fields; posCashCheck is the one count with
 * no matching amount.
 */
data class CashierTotal(
    val receiptAmount: BigDecimal = BigDecimal.ZERO,
    val receiptCount: Long = 0,
    val canceledItemAmount: BigDecimal = BigDecimal.ZERO,
    val canceledItemCount: Long = 0,
    val voidedReceiptAmount: BigDecimal = BigDecimal.ZERO,
    val voidedReceiptCount: Long = 0,
    val returnAmount: BigDecimal = BigDecimal.ZERO,
    val returnCount: Long = 0,
    val canceledReceiptAmount: BigDecimal = BigDecimal.ZERO,
    val canceledReceiptCount: Long = 0,
    val posCashCheck: Long = 0,
)
