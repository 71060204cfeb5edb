/*
 * Carries the discount, item count and revenue of CommodityGroupSummary without the group's name
 * or number, all defaulting to zero.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class CommodityGroupTotal(
    val discountAmount: BigDecimal = BigDecimal.ZERO,
    val items: Long = 0,
    val revenue: BigDecimal = BigDecimal.ZERO,
)
