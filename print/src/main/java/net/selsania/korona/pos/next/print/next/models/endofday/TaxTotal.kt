/*
 * Holds tax, gross and net amounts, each defaulting to zero, with data-class value equality.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class TaxTotal(
    val salesTaxAmount: BigDecimal = BigDecimal.ZERO,
    val grossAmount: BigDecimal = BigDecimal.ZERO,
    val netAmount: BigDecimal = BigDecimal.ZERO
)
