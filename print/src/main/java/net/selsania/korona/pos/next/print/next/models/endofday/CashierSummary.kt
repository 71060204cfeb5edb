/*
 * Collects per-cashier totals as paired amount and count fields for receipts, canceled items,
 * voided receipts, returns and canceled receipts, plus a Long posCashCheck value.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

/**
 * Every field has a default, so an instance built with no arguments holds empty strings and zeros.
 */
data class CashierSummary(
    val cashierName: String = "",
    val cashierNumber: String = "",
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
