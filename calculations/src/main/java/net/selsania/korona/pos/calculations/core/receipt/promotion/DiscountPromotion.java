/*
 * Declares promotions whose only benefit is a DiscountBenefit, with layer, exclusivity and
 * discount level all read from that benefit's layer.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevelConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;

/**
 * Superinterface for promotions which can only create a discount.
 */
public sealed interface DiscountPromotion extends LayeredPromotion
        permits CouponDiscountPromotion, ImmediateDiscountPromotion {

    @Override
    DiscountBenefit benefit();

    /**
     * The layer's discount level is resolved to a number through the given configuration.
     */
    default int discountLevelOf(DiscountLevelConfiguration discountLevelConfiguration) {
        return benefit().layer().discountLevel().toInt(discountLevelConfiguration);
    }

    /**
     * Exclusivity comes from the layer, which is itself the benefit's layer.
     */
    default boolean exclusive() {
        return layer().isExclusive();
    }

    @Override
    default Promotion.Layer layer() {
        return benefit().layer();
    }

    /**
     * Fills in the benefit layer's discount level and delegates to the four-argument
     * toDiscountOrigin overload.
     */
    default DiscountOrigin.OfPromotion toDiscountOrigin(boolean receiptDiscount,
            final DiscountLevelConfiguration discountLevelConfiguration, int iterationCount) {
        return toDiscountOrigin(receiptDiscount, benefit().layer().discountLevel(), discountLevelConfiguration,
                iterationCount);
    }
}
