/*
 * Pairs a summed amount with a transaction count, both zero by default.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class AccountTotal(
    val amount: BigDecimal = BigDecimal.ZERO,
    val transactionCount: Long = 0,
)
