package net.selsania.korona.pos.next.core.utils.extensions.apiv3

import cloud.apiv3.model.Promotion
import java.time.OffsetDateTime
import java.util.UUID
import net.selsania.korona.pos.calculations.core.number.generateDiscountCouponNumber
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.promotion.Coupon
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio

/**
 * Throws if the promotion has no id, because both the coupon reference and the coupon number are
 * derived from it. Each call makes a new random position id. A missing name or number becomes an
 * empty string.
 */
fun Promotion.toGeneratedCouponPosition(
    couponSerialNumber: Long,
    redeemed: Boolean = true,
) = CouponPosition(
    id = UUID.randomUUID(),
    selected = true,
    coupon = Coupon(
        generated = true,
        validFrom = OffsetDateTime.now().truncateForStudio(),
        null,
        couponingAction = ModelReference(
            id = id!!,
            name = name ?: "",
            number = number ?: ""
        ),
        1,
        couponNumber = generateDiscountCouponNumber(id!!, couponSerialNumber),
    ),
    redeemed = redeemed,
    null,
    null,
)
