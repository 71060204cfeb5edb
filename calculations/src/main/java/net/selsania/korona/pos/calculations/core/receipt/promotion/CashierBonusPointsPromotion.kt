package net.selsania.korona.pos.calculations.core.receipt.promotion

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText

/**
 * Unlike createBonusItemPromotion, the benefit has no default; the other defaults give an always
 * valid, always triggered active promotion.
 */
fun createCashierBonusPointsPromotion(
    reference: PromotionReference,
    deactivated: Boolean = false,
    validity: Promotion.Validity = Promotion.Validity.ALWAYS,
    receiptInfoTexts: Set<InfoText.Defined> = emptySet(),
    promotionTrigger: Promotion.Trigger = Promotion.Trigger.ALWAYS,
    benefit: BonusPointsPromotion.BonusPointsBenefit,
) = CashierBonusPointsPromotion(
    reference,
    deactivated,
    validity,
    receiptInfoTexts,
    promotionTrigger,
    benefit,
)
