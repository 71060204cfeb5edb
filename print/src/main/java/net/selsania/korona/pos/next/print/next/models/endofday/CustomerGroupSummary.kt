/*
 * Holds one customer group's name, number, discount, item count and revenue for the end-of-day
 * report, with every field defaulting to empty or zero.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class CustomerGroupSummary(

	val customerGroupName: String = "",
	val customerGroupNumber: String = "",
	val discountAmount: BigDecimal = BigDecimal.ZERO,
	val items: Long = 0,
	val revenue: BigDecimal = BigDecimal.ZERO,

	)
