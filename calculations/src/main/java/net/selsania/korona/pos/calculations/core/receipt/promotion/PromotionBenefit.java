/*
 * A sealed benefit type that only the bonus-items, bonus-points and layered benefits may
 * implement, which allows exhaustive switches.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

public sealed interface PromotionBenefit permits BonusItemPromotion.BonusItemsBenefit,
                                                 BonusPointsPromotion.BonusPointsBenefit,
                                                 LayeredBenefit {
}
