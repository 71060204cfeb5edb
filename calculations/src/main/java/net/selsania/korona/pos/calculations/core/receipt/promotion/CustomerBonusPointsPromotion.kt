/*
 * A single factory for a CustomerBonusPointsPromotion that mirrors the coupon discount factory but
 * carries a BonusPointsBenefit instead of a coupon configuration.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.promotion.BonusPointsPromotion.BonusPointsBenefit
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion.Trigger
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion.Validity

/**
 * Only reference and benefit lack defaults. The promotion starts active, always valid and always
 * triggered, with no receipt info texts.
 */
fun createCustomerBonusPointsPromotion(
    reference: PromotionReference,
    deactivated: Boolean = false,
    validity: Validity = Validity.ALWAYS,
    receiptInfoTexts: Set<InfoText.Defined> = emptySet(),
    trigger: Trigger = Trigger.ALWAYS,
    benefit: BonusPointsBenefit,
) =
    CustomerBonusPointsPromotion(
        reference,
        deactivated,
        validity,
        receiptInfoTexts,
        trigger,
        benefit
    )
