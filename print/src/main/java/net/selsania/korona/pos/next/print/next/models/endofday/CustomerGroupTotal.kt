/*
 * Holds discount, item count and revenue without any group name or number, zero by default;
 * EndOfDaySummary pairs it with the customer-group list.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class CustomerGroupTotal(

	val discountAmount: BigDecimal = BigDecimal.ZERO,
	val items: Long = 0,
	val revenue: BigDecimal = BigDecimal.ZERO,

	)
