/*
 * Builds an ImmediateDiscountPromotion in which only benefit and reference are required; the rest
 * default to always triggered, always valid, active and without receipt info texts.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText

fun createImmediateDiscountPromotion(
    benefit: DiscountBenefit,
    deactivated: Boolean = false,
    receiptInfoTexts: Set<InfoText.Defined> = emptySet(),
    reference: PromotionReference,
    trigger: Promotion.Trigger = Promotion.Trigger.ALWAYS,
    validity: Promotion.Validity = Promotion.Validity.ALWAYS,
): ImmediateDiscountPromotion = ImmediateDiscountPromotion(
    reference,
    deactivated,
    validity,
    receiptInfoTexts,
    trigger,
    benefit
)
