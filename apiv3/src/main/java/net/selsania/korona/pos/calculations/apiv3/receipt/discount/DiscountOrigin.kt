/*
 * Converts an API discount into the calculation core's discount, choosing a promotion origin or a
 * manual origin depending on whether a promotion is attached. Missing level, label and receipt
 * flag become 0, empty text and false, so the core receives no nulls.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.discount

import cloud.apiv3.model.Discount

import java.math.BigDecimal.ZERO

import net.selsania.korona.pos.calculations.apiv3.masterdata.toPromotionReference
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin as CalculationsDiscountOrigin
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscount
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscountOriginManual
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscountOriginOfPromotion
import net.selsania.korona.pos.utils.money.discount.Discount as CalculationsDiscount

fun Discount.toCalculations(): CalculationsDiscount<CalculationsDiscountOrigin> {
    // A missing value becomes zero. In the manual branch this same zero is also the operand, so an
    // absent value yields a zero absolute discount instead of failing.
    val value = value ?: ZERO

    // With a promotion attached, the origin is that promotion. Otherwise the discount is recorded
    // as a manual absolute discount whose operand equals its value, identified by this discount.
    return if (promotion != null) {
        // The !! below depends on the null check in the condition above.
        createDiscount(
            value,
            createDiscountOriginOfPromotion(
                promotion!!.toPromotionReference(),
                level ?: 0,
                label.orEmpty(),
                receiptDiscount ?: false,
                0
            )
        )
    } else {
        createDiscount(
            value,
            createDiscountOriginManual(
                identifier = this,
                operand = value,
                operationType = DiscountOperationType.ABSOLUTE,
                level = level ?: 0,
                label = label.orEmpty(),
                receipt = receiptDiscount ?: false
            )
        )
    }
}
