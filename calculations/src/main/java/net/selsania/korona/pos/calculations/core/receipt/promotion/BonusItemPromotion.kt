/*
 * Builds bonus-item promotions and the product bonus items they grant. The promotion factory
 * passes its arguments through unchanged. The item factory converts quantity and operand with
 * toDecimal before building BonusItemPromotion.BonusItem.OfProduct.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.product.Product
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * With all defaults the promotion is active, always valid and always triggered, has no receipt
 * info texts and uses the DEFAULT benefit.
 */
fun createBonusItemPromotion(
    reference: PromotionReference,
    deactivated: Boolean = false,
    validity: Promotion.Validity = Promotion.Validity.ALWAYS,
    receiptInfoTexts: Set<InfoText.Defined> = emptySet(),
    trigger: Promotion.Trigger = Promotion.Trigger.ALWAYS,
    benefit: BonusItemPromotion.BonusItemsBenefit = BonusItemPromotion.BonusItemsBenefit.DEFAULT,
) = BonusItemPromotion(
    reference,
    deactivated,
    validity,
    receiptInfoTexts,
    trigger,
    benefit,
)

/**
 * operation sits between defaulted parameters and has no default, so a caller that skips quantity
 * must pass operation by name. Quantity and operand both default to zero.
 */
fun createBonusItemOfProduct(
    product: Product,
    quantity: BigDecimal = BigDecimal.ZERO,
    operation: DiscountOperationType,
    operand: BigDecimal = BigDecimal.ZERO,
) = BonusItemPromotion.BonusItem.OfProduct(
    product,
    quantity.toDecimal(),
    operation,
    operand.toDecimal(),
)
