/*
 * Holds the running outcome of the promotion calculation as an immutable record. It starts from
 * the receipt's coupons. Each map method returns a new instance with one component changed, so
 * calculation steps chain them. StampsPromotion adjusts the card modification this way, and
 * DiscountBenefitResult adds applications and redeems coupon positions.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import org.jspecify.annotations.NonNull;

/**
 * What the promotions did to a receipt: the applied promotions, one coupon position per receipt
 * coupon (same order as the receipt's coupons), coupons still to be issued, the change to the
 * promotion card and the bonus points credited to the cashier.
 */
public record PromotionsResult(
        List<@NonNull PromotionApplication> appliedPromotions,
        List<@NonNull CouponPosition> couponPositions,
        List<@NonNull PendingKoronaCoupon> pendingKoronaCoupons,
        PromotionCardApplicationResult promotionCardModification,
        int cashierBonusPoints
) {

    /**
     * List.copyOf rejects a null list or null elements and stores unmodifiable lists, so later
     * changes go only through the map methods; cashierBonusPoints is primitive and needs no check.
     */
    public PromotionsResult {
        appliedPromotions = List.copyOf(appliedPromotions);
        couponPositions = List.copyOf(couponPositions);
        pendingKoronaCoupons = List.copyOf(pendingKoronaCoupons);
        Objects.requireNonNull(promotionCardModification);
    }

    /**
     * Start state: nothing applied, every coupon unredeemed.
     */
    public PromotionsResult(Collection<@NonNull Coupon> coupons) {
        // Gives one CouponPosition per coupon in the collection's iteration order, an empty card
        // change of ZERO, and zero bonus points.
        this(List.of(), coupons.stream().map(CouponPosition::new).toList(), List.of(), PromotionCardApplicationResult.ZERO, 0);
    }

    /**
     * The mapping receives the stored unmodifiable list, so it must return a new list, as
     * ListMutation.add does, and its result passes the constructor's checks again.
     */
    public PromotionsResult mapAppliedPromotions(UnaryOperator<@NonNull List<@NonNull PromotionApplication>> mapping) {
        return new PromotionsResult(mapping.apply(appliedPromotions), couponPositions, pendingKoronaCoupons, promotionCardModification, cashierBonusPoints);
    }

    public PromotionsResult mapCouponPositions(UnaryOperator<@NonNull List<@NonNull CouponPosition>> mapping) {
        return new PromotionsResult(appliedPromotions, mapping.apply(couponPositions), pendingKoronaCoupons, promotionCardModification, cashierBonusPoints);
    }

    public PromotionsResult mapPendingKoronaCoupons(UnaryOperator<@NonNull List<@NonNull PendingKoronaCoupon>> mapping) {
        return new PromotionsResult(appliedPromotions, couponPositions, mapping.apply(pendingKoronaCoupons), promotionCardModification, cashierBonusPoints);
    }

    public PromotionsResult mapPromotionCardModification(UnaryOperator<@NonNull PromotionCardApplicationResult> mapping) {
        return new PromotionsResult(appliedPromotions, couponPositions, pendingKoronaCoupons, mapping.apply(promotionCardModification), cashierBonusPoints);
    }

    /**
     * Uses plain int addition: a negative value lowers the total, and a sum beyond the int range
     * wraps.
     */
    public PromotionsResult addCashierBonusPoints(int bonusPoints) {
        return new PromotionsResult(appliedPromotions, couponPositions, pendingKoronaCoupons, promotionCardModification, cashierBonusPoints + bonusPoints);
    }
}
