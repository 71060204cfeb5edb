/*
 * Holds one sales tax's name and number with its tax, gross and net amounts, each amount
 * defaulting to BigDecimal.ZERO.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class TaxSummary(
    val salesTaxName: String = "",
    val salesTaxNumber: String = "",
    val salesTaxAmount: BigDecimal = BigDecimal.ZERO,
    val grossAmount: BigDecimal = BigDecimal.ZERO,
    val netAmount: BigDecimal = BigDecimal.ZERO
)
