/*
 * Holds immutable sales figures for one commodity group, identified by a name and a number that
 * are both Strings defaulting to empty.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class CommodityGroupSummary(
    val commodityGroupName: String = "",
    val commodityGroupNumber: String = "",
    val discountAmount: BigDecimal = BigDecimal.ZERO,
    val items: Long = 0,
    val revenue: BigDecimal = BigDecimal.ZERO,
)
