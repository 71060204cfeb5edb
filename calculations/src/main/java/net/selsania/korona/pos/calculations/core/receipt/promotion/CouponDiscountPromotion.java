/*
 * Defines a discount promotion tied to a coupon, along with how the coupon is shown and when and
 * where it is valid. modification adds one PendingKoronaCoupon per given promotion to the
 * receipt's promotions result, without granting any discount itself. toImmediateDiscountPromotion
 * copies every field except couponConfiguration into an ImmediateDiscountPromotion.
 * CouponValidity.isValid, used by Coupon.KoronaCoupon.validateFor, requires both the date window
 * and the receipt's organizational unit to match.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.SelectionSet;
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference;
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.receipt.InfoText;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ListMutation;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;

import org.jspecify.annotations.NonNull;

/**
 * A discount promotion that issues a coupon; its discount is granted when the coupon is redeemed.
 */
public record CouponDiscountPromotion(
        PromotionReference reference,
        boolean deactivated,
        Validity validity,
        Set<InfoText.@NonNull Defined> receiptInfoTexts,
        Trigger trigger,
        CouponConfiguration couponConfiguration,
        DiscountBenefit benefit
) implements DiscountPromotion {

    /**
     * Each form exposes a text; CodeWord additionally carries a word, and only CodeWord rejects
     * null fields.
     */
    public sealed interface CouponVisualisation extends Serializable {
        CouponVisualisation DEFAULT = new BarCode("");

        String text();

        record BarCode(String text) implements CouponVisualisation {
        }

        record QrCode(String text) implements CouponVisualisation {
        }

        record CodeWord(String word, String text) implements CouponVisualisation {
            public CodeWord {
                Objects.requireNonNull(word);
                Objects.requireNonNull(text);
            }
        }
    }

    /**
     * Combines a date window with the organizational units where the coupon may be used.
     */
    public record CouponValidity(
            Interval interval,
            SelectionSet.IncludeOrAll<@NonNull OrganizationalUnitReference> organizationalUnits
    ) implements Serializable {

        public sealed interface Interval extends Serializable {

            /**
             * Gives the valid dates for a coupon created at the given time.
             */
            Limit<@NonNull LocalDate> validityRangeAt(OffsetDateTime couponCreationTime);

            record OfDaysAfterPurchase(Limit<@NonNull Integer> interval) implements Interval {
                public OfDaysAfterPurchase {
                    Objects.requireNonNull(interval);
                }

                @Override
                public Limit<@NonNull LocalDate> validityRangeAt(OffsetDateTime couponCreationTime) {
                    // Maps day offsets to dates by adding them to the creation date; offsets 0 and
                    // 30 become the creation date and the date 30 days after it.
                    return interval.map(couponCreationTime.toLocalDate()::plusDays);
                }
            }

            record OfDate(Limit<@NonNull LocalDate> date) implements Interval {
                public OfDate {
                    Objects.requireNonNull(date);
                }

                @Override
                public Limit<@NonNull LocalDate> validityRangeAt(OffsetDateTime couponCreationTime) {
                    // Fixed dates that ignore the coupon's creation time.
                    return date;
                }
            }
        }

        /**
         * Combines an unlimited date limit with all organizational units.
         */
        public static final CouponValidity ALWAYS = new CouponValidity(new Interval.OfDate(new Limit.Unlimited<>()), SelectionSet.all());

        public CouponValidity {
            Objects.requireNonNull(interval);
            Objects.requireNonNull(organizationalUnits);
        }

        /**
         * Only the calendar date of time is compared, so the time of day never matters, and both
         * the date and the organizational unit checks must pass.
         */
        public boolean isValid(OffsetDateTime couponCreationTime, OffsetDateTime time, ReceiptResult receipt) {
            return interval.validityRangeAt(couponCreationTime).contains(time.toLocalDate()) &&
                   organizationalUnits().contains(receipt.organizationalUnit().reference());
        }
    }

    public record CouponConfiguration(CouponVisualisation visualisation, CouponValidity validity) {
        /**
         * Pairs the default visualisation with CouponValidity.ALWAYS.
         */
        public static final CouponConfiguration DEFAULT = new CouponConfiguration(CouponVisualisation.DEFAULT, CouponValidity.ALWAYS);

        public CouponConfiguration {
            Objects.requireNonNull(visualisation);
            Objects.requireNonNull(validity);
        }
    }

    public CouponDiscountPromotion {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(validity);

        receiptInfoTexts = Set.copyOf(receiptInfoTexts);

        Objects.requireNonNull(trigger);
        Objects.requireNonNull(couponConfiguration);
        Objects.requireNonNull(benefit);
    }

    /**
     * The coupon configuration is dropped; all other fields are carried over unchanged.
     */
    ImmediateDiscountPromotion toImmediateDiscountPromotion() {
        return new ImmediateDiscountPromotion(reference, deactivated, validity, receiptInfoTexts, trigger, benefit);
    }

    /**
     * Each promotion is appended as a pending coupon in collection order, and an empty collection
     * leaves the pending list unchanged.
     */
    static UnaryOperator<@NonNull ReceiptResult> modification(Collection<@NonNull CouponDiscountPromotion> promotions) {
        return ReceiptMutation.mapPromotionsResult(pr -> pr.mapPendingKoronaCoupons(ListMutation.addAll(promotions.stream().map(PendingKoronaCoupon::new).toList())));
    }
}
