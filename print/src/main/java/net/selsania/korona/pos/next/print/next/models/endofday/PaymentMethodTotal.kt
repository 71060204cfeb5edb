/*
 * Holds actual, expected and difference amounts; each defaults to zero, so PaymentMethodTotal() is
 * all zeros.
 */
package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

data class PaymentMethodTotal(
    val actualAmount: BigDecimal = BigDecimal.ZERO,
    val expectedAmount: BigDecimal = BigDecimal.ZERO,
    val differenceAmount: BigDecimal = BigDecimal.ZERO
)
