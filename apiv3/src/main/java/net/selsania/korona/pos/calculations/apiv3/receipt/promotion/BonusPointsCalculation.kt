/*
 * Maps an API bonus-point creation rule onto either a fixed or a partial bonus-points benefit,
 * with absent numbers defaulting to zero.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.promotion

import cloud.apiv3.model.PromotionBonuspointCreation
import java.math.BigDecimal
import net.selsania.korona.pos.calculations.core.receipt.promotion.BonusPointsPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.createBonusPointsBenefitFixed
import net.selsania.korona.pos.calculations.core.receipt.promotion.createBonusPointsBenefitPartial

fun PromotionBonuspointCreation.toCalculations(): BonusPointsPromotion.BonusPointsBenefit = when (type?.knownValue) {
    // A null type or null knownValue counts as FIXED, so it awards bonuspoints, or 0 when that is
    // missing.
    PromotionBonuspointCreation.TypeEnum.FIXED, null -> createBonusPointsBenefitFixed(bonuspoints ?: 0)
    // PARTIAL pairs a revenue amount with a point count, and each one defaults to zero when
    // absent.
    PromotionBonuspointCreation.TypeEnum.PARTIAL -> createBonusPointsBenefitPartial(
        partialRevenueForBonuspoints ?: BigDecimal.ZERO, bonuspoints ?: 0,
    )
}
