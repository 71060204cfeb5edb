package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;

import org.jspecify.annotations.NonNull;

/**
 * Line in the receipt for coupons.
 *
 * @param coupon                    coupon, the line represents
 * @param selectedByPromotions      references of promotions that selected the coupon
 * @param triggeredByPromotions     references of promotions that were triggered by the coupon
 * @param redeemed                  whether the coupon is redeemed
 */
public record CouponPosition(
        Coupon coupon,
        Collection<@NonNull PromotionReference> selectedByPromotions,
        Collection<@NonNull PromotionReference> triggeredByPromotions,
        boolean redeemed
) implements Serializable {

    public CouponPosition {
        Objects.requireNonNull(coupon);
        // Copies into sets: nulls are rejected, duplicates collapse and order is not kept.
        selectedByPromotions = Set.copyOf(selectedByPromotions);
        triggeredByPromotions = Set.copyOf(triggeredByPromotions);
    }

    public CouponPosition(Coupon coupon) {
        this(coupon, Set.of(), Set.of(), false);
    }

    /**
     * Whatever the mapping returns is copied into a set again by the canonical constructor.
     */
    public CouponPosition mapSelectedByPromotions(UnaryOperator<@NonNull Collection<@NonNull PromotionReference>> mapping) {
        return new CouponPosition(coupon, mapping.apply(selectedByPromotions), triggeredByPromotions, redeemed);
    }

    public CouponPosition mapTriggeredByPromotions(UnaryOperator<@NonNull Collection<@NonNull PromotionReference>> mapping) {
        return new CouponPosition(coupon, selectedByPromotions, mapping.apply(triggeredByPromotions), redeemed);
    }

    /**
     * Returns a copy marked redeemed; redeeming an already redeemed position leaves it redeemed.
     */
    public CouponPosition redeem() {
        return new CouponPosition(coupon, selectedByPromotions, triggeredByPromotions, true);
    }

    public String couponNumber() {
        return coupon.number();
    }
}
