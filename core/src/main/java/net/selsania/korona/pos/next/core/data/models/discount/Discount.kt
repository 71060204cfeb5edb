/*
 * Holds one discount and converts it between three forms: the apiv3 wire model, the calculations
 * receipt discount, and the calculations discount origin. Reading from apiv3 fills absent fields
 * with defaults and marks the result FIXED, while reading from calculations picks MANUAL or
 * DEFAULT from the manual flag. Writing to apiv3 drops the type, so a discount sent and read back
 * returns as FIXED.
 */
package net.selsania.korona.pos.next.core.data.models.discount

import cloud.apiv3.model.DiscountCoupon
import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscountOriginManual
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.FromCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import cloud.apiv3.model.Discount as Apiv3Discount
import net.selsania.korona.pos.calculations.apiv3.receipt.Discount as Apiv3CalculationsDiscount

@Serializable
data class Discount(
    val coupons: List<DiscountCoupon> = emptyList(),
    val label: String,
    val level: Int,
    val promotion: ModelReference? = null,
    val receiptDiscount: Boolean,
    @Serializable(with = BigDecimalSerializer::class)
    val value: BigDecimal,
    /**
     * Distinguishes default, manual and fixed discounts; not sent to apiv3.
     */
    val type: Type = Type.DEFAULT,
) : ToApiv3Convertable<Apiv3Discount>, ToCalculationsConvertable<DiscountOrigin> {

    companion object : Apiv3Converter<Discount, Apiv3Discount>,
        FromCalculationsConvertable<Discount, Apiv3CalculationsDiscount> {

        /**
         * Null input fields fall back to an empty coupon list, level 0, receiptDiscount false and
         * value zero, and the type is FIXED for every input.
         */
        override fun fromApiv3(input: Apiv3Discount, posNext: PosNext, useFallback: Boolean): Discount = Discount(
            coupons = input.coupons ?: emptyList(),
            level = input.level ?: 0,
            label = input.label ?: "",
            promotion = input.promotion?.let { ModelReference.fromApiv3(it, posNext) },
            receiptDiscount = input.receiptDiscount == true,
            value = input.value ?: BigDecimal.ZERO,
            type = Type.FIXED,
        )

        /**
         * The type field has no apiv3 counterpart and is left out here.
         */
        override fun toApiv3(input: Discount) = Apiv3Discount(
            coupons = input.coupons,
            level = input.level,
            label = input.label,
            promotion = input.promotion?.toApiv3(),
            receiptDiscount = input.receiptDiscount,
            value = input.value,
        )

        /**
         * Coupons are not carried over, so the result keeps the default empty coupon list.
         */
        override fun fromCalculations(input: Apiv3CalculationsDiscount, posNext: PosNext): Discount = Discount(
            label = input.label,
            level = input.level,
            promotion = input.promotion?.let { ModelReference.fromApiv3(it, posNext) },
            receiptDiscount = input.receiptDiscount,
            value = input.value,
            type = if (input.isManualDiscount) Type.MANUAL else Type.DEFAULT,
        )

    }

    @Serializable
    enum class Type {
        /**
         * FIXED is assigned only by fromApiv3; MANUAL and DEFAULT come only from fromCalculations.
         */
        DEFAULT, MANUAL, FIXED
    }

    override fun toApiv3(): Apiv3Discount = toApiv3(this)

    /**
     * Every type, FIXED included, becomes a manual origin; this Discount itself is passed as the
     * identifier and its value as the operand.
     */
    override suspend fun toCalculations(posNext: PosNext): DiscountOrigin.Manual =
        createDiscountOriginManual(
            identifier = this,
            operand = value,
            label = label,
            level = level,
            receipt = receiptDiscount
        )

}
