package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal

/** The value of this [PromotionApplication]. */
val PromotionApplication.value: BigDecimal
    get() = discountAmount().bigDecimalValue()
