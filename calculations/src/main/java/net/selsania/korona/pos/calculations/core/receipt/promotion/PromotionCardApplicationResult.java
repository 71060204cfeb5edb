/*
 * Accumulates the card changes from a receipt: stamps to add, stamps to redeem and bonus points to
 * add. The constructor stores absolute values, so the direction of a change is carried by which
 * field holds it. Results are immutable: add and the with-methods return new instances, and ZERO
 * is the neutral start for summing.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import org.jspecify.annotations.NonNull;

public record PromotionCardApplicationResult(int stampsToAdd, int stampsToRedeem, int bonusPointsToAdd) {

    public static final PromotionCardApplicationResult ZERO = new PromotionCardApplicationResult(0, 0, 0);

    public PromotionCardApplicationResult {
        stampsToAdd = Math.abs(stampsToAdd);
        stampsToRedeem = Math.abs(stampsToRedeem);
        bonusPointsToAdd = Math.abs(bonusPointsToAdd);
    }

    public PromotionCardApplicationResult add(@NonNull PromotionCardApplicationResult other) {
        return new PromotionCardApplicationResult(stampsToAdd + other.stampsToAdd,
                                                  stampsToRedeem + other.stampsToRedeem,
                                                  bonusPointsToAdd + other.bonusPointsToAdd
        );
    }

    public int maxPossibleRedemptions(@NonNull PromotionCard card,
                                      PromotionCard.@NonNull Configuration configuration) {
        final var maxStamps = configuration.requiredStamps();

        // Net stamps after this result, divided by the stamps per redemption. For example, a card
        // with 7 stamps plus 4 added, under FIVE_PLUS_ONE, gives 11 / 5 = 2. A zero requirement
        // returns 0 instead of dividing by zero.
        return maxStamps == 0 ? 0 : ((card.stamps() + stampsAdjustment()) / maxStamps);
    }

    public int stampsAdjustment() {
        return stampsToAdd - stampsToRedeem;
    }

    public PromotionCardApplicationResult addBonusPoints(int value) {
        return new PromotionCardApplicationResult(stampsToAdd, stampsToRedeem, bonusPointsToAdd + value);
    }

    public PromotionCardApplicationResult withStampsAdjusted(int stampsAdjustment) {

        if (stampsAdjustment == 0) {
            return this;
        }

        // A positive adjustment grows stampsToAdd; a negative one grows stampsToRedeem by its
        // magnitude, so -3 adds 3 to the redemptions.
        return stampsAdjustment > 0 ?
               new PromotionCardApplicationResult(stampsToAdd + stampsAdjustment, stampsToRedeem, bonusPointsToAdd) :
               new PromotionCardApplicationResult(stampsToAdd, stampsToRedeem - stampsAdjustment, bonusPointsToAdd);

    }

    public PromotionCardApplicationResult withStampsToAddRemoved(int stampsToInvalidate) {

        return stampsToInvalidate == 0 ?
               this :
               new PromotionCardApplicationResult(Math.max(0, stampsToAdd - stampsToInvalidate),
                                                  stampsToRedeem,
                                                  bonusPointsToAdd
               );

    }

}
