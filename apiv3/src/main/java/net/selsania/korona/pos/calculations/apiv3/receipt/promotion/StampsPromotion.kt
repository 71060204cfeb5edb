/*
 * Adapts the core stamps-promotion factory to accept an API ModelReference. The reference is
 * converted with toPromotionReference and every other argument is forwarded unchanged, with
 * deactivated defaulting to false.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.apiv3.masterdata.toPromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.StampsPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.createStampsPromotion

fun createStampsPromotion(
    reference: ModelReference,
    deactivated: Boolean = false,
    validity: Promotion.Validity,
    receiptInfoTexts: Set<InfoText.Defined>,
    trigger: Promotion.Trigger,
    benefit: StampsPromotion.StampsBenefit,
): StampsPromotion = createStampsPromotion(
    reference = reference.toPromotionReference(),
    deactivated = deactivated,
    validity = validity,
    receiptInfoTexts = receiptInfoTexts,
    trigger = trigger,
    benefit = benefit,
)
