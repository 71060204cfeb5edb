/*
 * Factory functions that build a KoronaCoupon or an ExternalCoupon, filling in defaults so that
 * callers name only the fields they need.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal
import java.time.OffsetDateTime

import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon.ExternalCoupon
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon.KoronaCoupon
import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.utils.money.toDecimal

fun createKoronaCoupon(
    promotion: Promotion,
    serialNumber: Long = 0,
    creationTime: OffsetDateTime,
    redemptionCount: Int = 1,
) = KoronaCoupon(promotion, serialNumber, creationTime, redemptionCount)

/**
 * A null balance short-circuits toDecimal, so null itself reaches toMaybe; otherwise the
 * BigDecimal is converted before it is wrapped.
 */
fun createExternalCoupon(number: String, discountCreditBalance: BigDecimal? = null) =
    ExternalCoupon(number, discountCreditBalance?.toDecimal().toMaybe())
