/*
 * Picks the coupon visualisation variant that matches an API code type, filling it with the given
 * word and text.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.PromotionCoupon
import net.selsania.korona.pos.calculations.core.receipt.promotion.CouponDiscountPromotion

/**
 * Only CODEWORD uses word, while every non-null type uses text; both default to empty strings.
 */
fun createCouponVisualisation(
    type: PromotionCoupon.CodeTypeEnum?,
    word: String = "",
    text: String = "",
): CouponDiscountPromotion.CouponVisualisation = when (type) {
    PromotionCoupon.CodeTypeEnum.BARCODE -> CouponDiscountPromotion.CouponVisualisation.BarCode(text)
    PromotionCoupon.CodeTypeEnum.CODEWORD -> CouponDiscountPromotion.CouponVisualisation.CodeWord(word, text)
    PromotionCoupon.CodeTypeEnum.QR_CODE -> CouponDiscountPromotion.CouponVisualisation.QrCode(text)
    // A null code type returns the shared DEFAULT and ignores word and text.
    null -> CouponDiscountPromotion.CouponVisualisation.DEFAULT
}
