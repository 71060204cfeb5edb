package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.math.MathContext;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.utils.money.Decimal;

/**
 * A promotion that calculates and gives bonus points for the customer or the cashier.
 */
public sealed interface BonusPointsPromotion extends Promotion permits CashierBonusPointsPromotion,
        CustomerBonusPointsPromotion {

    /**
     * The bonus the promotion gives.
     */
    sealed interface BonusPointsBenefit extends PromotionBenefit, Serializable {

        /**
         * A fixed benefit of zero points.
         */
        BonusPointsBenefit ZERO = new Fixed(0);

        int bonusPoints();

        int calculate(ReceiptResult receipt);

        /**
         * Fixed number of points is given.
         *
         * @param bonusPoints fixed number of points to be given
         */
        record Fixed(int bonusPoints) implements BonusPointsBenefit {
            @Override
            public int calculate(ReceiptResult receipt) {
                return bonusPoints;
            }
        }

        /**
         * The number of points is calculated based on the sales total of the receipt.
         *
         * @param partialRevenueForBonusPoints partial revenue to which the number of points is applied
         * @param bonusPoints                  basic number of points
         */
        record Partial(
                Decimal partialRevenueForBonusPoints,
                int bonusPoints
        ) implements BonusPointsBenefit {
            public Partial {
                Objects.requireNonNull(partialRevenueForBonusPoints);
            }

            @Override
            public int calculate(ReceiptResult receipt) {
                // A zero partial revenue returns the basic points unscaled and avoids dividing by
                // zero. Otherwise the points scale with sales over the partial revenue. For
                // example, sales 50, partial 10 and 5 points give 5 × 5 = 25.
                return partialRevenueForBonusPoints.signum() == 0
                        ? bonusPoints
                        : bonusPoints * receipt.total()
                        .sales()
                        .price().value()
                        .divide(partialRevenueForBonusPoints, MathContext.DECIMAL128)
                        .intValue();
            }
        }
    }

    @Override
    BonusPointsBenefit benefit();

    /**
     * Counts the points to receive.
     */
    default int calcBonusPoints(ReceiptResult receipt) {
        // Points depend only on the benefit and the given receipt.
        return benefit().calculate(receipt);
    }
}
