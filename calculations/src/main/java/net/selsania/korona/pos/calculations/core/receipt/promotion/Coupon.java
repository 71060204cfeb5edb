/*
 * Models the coupons a receipt can carry: a KoronaCoupon tied to a promotion and serial number,
 * and an ExternalCoupon with an optional credit balance. A KoronaCoupon's number is the string
 * form of a DiscountCouponNumber built from the promotion reference and the serial number. Coupons
 * are resolved from such numbers either offline, from a promotion lookup alone, or online, by
 * asking a coupon service first. validateFor then decides whether a resolved coupon may apply to a
 * given receipt.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core._internal.SameCheck;
import net.selsania.korona.pos.calculations.core.masterdata.Resolving;
import net.selsania.korona.pos.calculations.core.number.DiscountCouponNumber;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

/**
 * A discount coupon, identified by its number.
 */
public sealed interface Coupon extends Serializable {

    /**
     * Both variants expose a string number; for KoronaCoupon it is derived, for ExternalCoupon it
     * is stored as given.
     */
    String number();

    /**
     * KORONA coupon linked to a discount promotion.
     *
     * @param promotion      coupon-triggered promotion linked on this coupon
     * @param serialNumber   serial number of the coupon used to identify the coupon
     * @param creationTime   time of the creation of the coupon
     * @param redemptionCount number of times the coupon is redeemed
     */
    record KoronaCoupon(
            Promotion promotion,
            long serialNumber,
            OffsetDateTime creationTime,
            int redemptionCount
    ) implements Coupon {

        /**
         * Distinguishes a failed service call from a successful one, which may or may not have
         * found a coupon; onlineResolving handles these cases differently.
         */
        public sealed interface CouponServiceResponse extends Serializable {
            record Failure() implements CouponServiceResponse {
            }

            record Success(Maybe<KoronaCoupon> result) implements CouponServiceResponse {
                public Success {
                    Objects.requireNonNull(result);
                }
            }
        }

        public KoronaCoupon {
            Objects.requireNonNull(promotion);
            Objects.requireNonNull(creationTime);
        }

        /**
         * Rebuilt on each call from the promotion reference and the serial number, so number()
         * always matches those two components.
         */
        public DiscountCouponNumber discountCouponNumber() {
            return new DiscountCouponNumber(promotion.reference(), serialNumber);
        }

        @Override
        public String number() {
            return discountCouponNumber().toString();
        }

        /**
         * A Success that holds a coupon returns it. A Success with an empty result falls back to
         * the offline resolver, built once up front. A Failure yields empty without trying offline
         * resolution.
         */
        public static Resolving<DiscountCouponNumber, KoronaCoupon> onlineResolving(
                Function<String, CouponServiceResponse> couponService,
                Resolving<UUID, Promotion> promotionById
        ) {
            Objects.requireNonNull(couponService);

            final Resolving<DiscountCouponNumber, KoronaCoupon> offline = offlineResolving(promotionById);

            return number -> {
                final CouponServiceResponse response = couponService.apply(number.toString());

                return response instanceof CouponServiceResponse.Success success
                        ? success.result().toOptional().or(() -> offline.resolve(number))
                        : Optional.empty();
            };
        }

        /**
         * Returns empty when the promotion id is unknown; otherwise it builds a coupon with
         * creation time OffsetDateTime.MIN and a redemption count of 0.
         */
        public static Resolving<DiscountCouponNumber, KoronaCoupon> offlineResolving(
                Resolving<UUID, Promotion> promotionById
        ) {
            Objects.requireNonNull(promotionById);
            return number -> promotionById.resolve(number.promotionId())
                    .map(promotion -> new KoronaCoupon(promotion, number.couponSerialNumber(), OffsetDateTime.MIN, 0));
        }

        /**
         * Present only when the promotion is a CouponDiscountPromotion, when no promotion already
         * applied on the receipt has the same reference, and when the coupon validity accepts this
         * coupon's creation time, the given time and the receipt. The duplicate check keeps one
         * promotion from being applied twice through coupons.
         */
        Optional<CouponDiscountPromotion> validateFor(ReceiptResult receipt, OffsetDateTime time) {
            return promotion instanceof CouponDiscountPromotion couponDiscountPromotion &&
                    (receipt.promotionsResult().appliedPromotions().stream()
                                     .noneMatch(appliedPromotion ->
                                                        SameCheck.same(appliedPromotion.promotion().reference(), couponDiscountPromotion.reference()))
                             &&
                             couponDiscountPromotion.couponConfiguration().validity().isValid(creationTime, time, receipt))
                    ? Optional.of(couponDiscountPromotion)
                    : Optional.empty();
        }
    }

    /**
     * A valid coupon defined by an externally managed system.
     *
     * @param number                number of the coupon
     * @param discountCreditBalance if present, the coupon has discount credit to redeem
     */
    record ExternalCoupon(
            String number,
            Maybe<@NonNull Decimal> discountCreditBalance
    ) implements Coupon {

        /**
         * Number and balance must be non-null; an absent balance is expressed by an empty Maybe,
         * as the one-argument constructor does.
         */
        public ExternalCoupon {
            Objects.requireNonNull(number);
            Objects.requireNonNull(discountCreditBalance);
        }

        public ExternalCoupon(String number) {
            this(number, Maybe.empty());
        }

        public ExternalCoupon(String number, Decimal discountCreditBalance) {
            this(number, Maybe.of(discountCreditBalance));
        }
    }
}
