/*
 * Holds one account's name, number, summed amount and transaction count, defaulting to empty or
 * zero.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class AccountSummary(
    val accountName: String = "",
    val accountNumber: String = "",
    val amount: BigDecimal = BigDecimal.ZERO,
    val transactionCount: Long = 0,
)
