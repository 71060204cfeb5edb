/*
 * Adapts the core cashier bonus-points promotion factory to take an API ModelReference. It
 * converts that reference into a promotion reference and passes every other argument through
 * unchanged.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.ModelReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPromotionReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.promotion.BonusPointsPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.CashierBonusPointsPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion

/**
 * The call is fully qualified because this function has the same name as the core factory and that
 * factory is not imported. Here deactivated defaults to false.
 */
fun createCashierBonusPointsPromotion(
    reference: ModelReference,
    deactivated: Boolean = false,
    validity: Promotion.Validity,
    receiptInfoTexts: Set<InfoText.Defined>,
    promotionTrigger: Promotion.Trigger,
    benefit: BonusPointsPromotion.BonusPointsBenefit,
): CashierBonusPointsPromotion = net.selsania.korona.pos.calculations.core.receipt.promotion.createCashierBonusPointsPromotion(
    reference.toPromotionReference(),
    deactivated, validity,
    receiptInfoTexts, promotionTrigger, benefit,
)
