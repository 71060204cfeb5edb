/*
 * Builds the BonusPointsBenefit variants. Fixed takes only a point count, while Partial also takes
 * a revenue amount converted with toDecimal.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion

import java.math.BigDecimal

import net.selsania.korona.pos.utils.money.toDecimal

fun createBonusPointsBenefitFixed(bonusPoints: Int) = BonusPointsPromotion.BonusPointsBenefit.Fixed(
    bonusPoints = bonusPoints
)

/**
 * bonusPoints has no default, so a caller that omits the revenue must pass bonusPoints by name.
 */
fun createBonusPointsBenefitPartial(partialRevenueForBonusPoints: BigDecimal = BigDecimal.ZERO, bonusPoints: Int) =
    BonusPointsPromotion.BonusPointsBenefit.Partial(
        partialRevenueForBonusPoints.toDecimal(),
        bonusPoints
    )
