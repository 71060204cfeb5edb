package net.selsania.korona.pos.next.print.next.models.endofday

import java.math.BigDecimal

/**
 * Summary line from end day statistics
 */
data class PaymentMethodSummary(
    val paymentMethodName: String = "",
    val paymentMethodNumber: String = "",
    val actualAmount: BigDecimal = BigDecimal.ZERO,
    val expectedAmount: BigDecimal = BigDecimal.ZERO,
    val differenceAmount: BigDecimal = BigDecimal.ZERO
)
