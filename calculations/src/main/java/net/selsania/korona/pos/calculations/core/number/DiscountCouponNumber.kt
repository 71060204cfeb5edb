package net.selsania.korona.pos.calculations.core.number

import java.util.UUID

/** The printable number of the coupon with the given serial number for a promotion. */
fun generateDiscountCouponNumber(promotionId: UUID, couponSerialNumber: Long): String =
    DiscountCouponNumber(promotionId, couponSerialNumber).toString()
