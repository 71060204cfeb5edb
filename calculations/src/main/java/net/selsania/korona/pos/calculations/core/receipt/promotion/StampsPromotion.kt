package net.selsania.korona.pos.calculations.core.receipt.promotion

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText

/** @see StampsPromotion */
fun createStampsPromotion(
    reference: PromotionReference,
    deactivated: Boolean = false,
    validity: Promotion.Validity = Promotion.Validity.ALWAYS,
    receiptInfoTexts: Set<InfoText.Defined> = emptySet(),
    trigger: Promotion.Trigger = Promotion.Trigger.ALWAYS,
    benefit: StampsPromotion.StampsBenefit = StampsPromotion.StampsBenefit.ZERO,
): StampsPromotion =
    StampsPromotion(
        reference,
        deactivated,
        validity,
        receiptInfoTexts,
        trigger,
        benefit,
    )

/** @see StampsPromotion.StampsBenefit */
fun createStampsPromotionStampsBenefit(
    layer: Promotion.Layer = Promotion.Layer.DEFAULT,
    stamps: Int = 0,
): StampsPromotion.StampsBenefit =
    StampsPromotion.StampsBenefit(
        layer,
        stamps,
    )
