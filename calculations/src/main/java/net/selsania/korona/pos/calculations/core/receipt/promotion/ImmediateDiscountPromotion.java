/*
 * Applies immediate discount promotions to a receipt at one discount level. `modification` gathers
 * the configured promotions for that level plus the promotions from valid Korona coupons on the
 * receipt, and wraps each in a `Preview`. It then splits them into previews without a benefit and
 * previews with one; the latter are evaluated against the receipt's non-negative items and sorted.
 * `applyAllTo` re-evaluates each benefit preview in that order against the items still available
 * and a running credit balance set, applies the ones with an effect, redeems consumed credit
 * coupons, and finally records the no-benefit promotions.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import static java.util.stream.Collectors.filtering;
import static java.util.stream.Collectors.mapping;
import static java.util.stream.Collectors.teeing;
import static java.util.stream.Collectors.toList;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ListMutation.mapAt;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ListMutation.toListSortedBy;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ListMutation.toMappingAllAt;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.divideDiscount;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.mapPromotionsResult;
import static net.selsania.korona.pos.calculations.core.receipt.discount.DiscountableValueType.DEFAULT;
import static net.selsania.korona.pos.calculations.core.receipt.promotion._internal.Item.notNegativeItemsOf;

import java.time.OffsetDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.receipt.InfoText;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ListMutation;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.promotion._internal.DiscountBenefitResult;
import net.selsania.korona.pos.calculations.core.receipt.promotion._internal.DiscountCreditBalanceItemSet;
import net.selsania.korona.pos.calculations.core.receipt.promotion._internal.Item;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

public record ImmediateDiscountPromotion(
    PromotionReference reference,
    boolean deactivated,
    Promotion.Validity validity,
    Set<InfoText.@NonNull Defined> receiptInfoTexts,
    Promotion.Trigger trigger,
    DiscountBenefit benefit)
implements DiscountPromotion {

    /**
     * `Set.copyOf` also rejects a null set or null elements and turns the info texts into an
     * unmodifiable set, so the record never holds a caller's mutable collection.
     */
    public ImmediateDiscountPromotion {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(validity);
        receiptInfoTexts = Set.copyOf(receiptInfoTexts);
        Objects.requireNonNull(trigger);
        Objects.requireNonNull(benefit);
    }

    /**
     * Repeated external coupon numbers collapse into one entry; this set selects which part of the
     * receipt's credit balance a promotion may draw on in `rebuildFor`.
     */
    public Set<@NonNull String> discountCreditBalanceGroup() {
        return Set.copyOf(trigger().externalCouponNumbers().toList());
    }

    /**
     * Bundles one promotion with its evaluated benefit, the credit balance set left after that
     * benefit, and the coupon item that supplied the promotion, if any.
     */
    private record Preview(
        ImmediateDiscountPromotion promotion,
        DiscountBenefitResult result,
        DiscountCreditBalanceItemSet discountCreditBalanceItemSet,
        Maybe<Item.@NonNull OfCoupon> koronaCouponItemToRedeem)
    {
        /**
         * `reversed()` flips both keys, so exclusive promotions come first, then larger discounts;
         * e.g. non-exclusive 5 and 3 plus exclusive 1 sort as 1, 5, 3.
         */
        static final Comparator<Preview> EXCLUSIVE_FIRST_THEN_DISCOUNT_AMOUNT_DESC_ORDER =
            Comparator.comparing(Preview::exclusive)
                .thenComparing(Preview::discountAmount)
                .reversed();

        /**
         * Starts with an empty result and an empty credit set, so amounts and effects only become
         * meaningful after `rebuildFor` has been called.
         */
        Preview(
            ImmediateDiscountPromotion promotion,
            DiscountingConfiguration discountingConfiguration,
            Maybe<Item.@NonNull OfCoupon> koronaCouponItemToRedeem)
        {
            this(promotion, DiscountBenefitResult.EMPTY, DiscountCreditBalanceItemSet.EMPTY, koronaCouponItemToRedeem);
        }

        /**
         * Evaluates the benefit on the given items, then caps it by subtracting it from the
         * promotion's group in the balance set; the capped result and the reduced set go into a
         * new `Preview`, leaving this one unchanged.
         */
        Preview rebuildFor(
            List<@NonNull Item> items,
            DiscountCreditBalanceItemSet receiptDiscountCreditBalanceItemSet)
        {
            var subtractionResult = receiptDiscountCreditBalanceItemSet
                .subtract(promotion.discountCreditBalanceGroup(), DiscountBenefitResult.of(promotion).apply(items));
            return new Preview(
                promotion,
                subtractionResult.result(),
                subtractionResult.next(),
                koronaCouponItemToRedeem);
        }

        Decimal discountAmount() {
            return result.discountAmount();
        }

        boolean hasBenefit() {
            return !promotion.benefit().isNone();
        }

        /**
         * Applies the item-level discount, then the receipt-level discount, then the coupon
         * redemption, and finally records the application; each step takes the receipt produced by
         * the previous one.
         */
        ReceiptResult applyTo(
            final ReceiptResult receipt,
            DiscountingConfiguration discountingConfiguration,
            int discountLevel,
            MoneyRounding moneyRounding) {
            var next = receipt;
            if (result.itemDiscountAmount().signum() != 0) {
                var discountOrigin = promotion.toDiscountOrigin(false, discountLevel, result.iterationCount());
                // Each non-zero portion becomes one item modification; reducing from `identity`
                // leaves the receipt unchanged when there are no portions and keeps the stream
                // order when composing.
                next = result
                    .portionedItemDiscount(item -> true, moneyRounding)
                    .filter(portion -> portion.value().signum() != 0)
                    .map(portion -> ((Item.SaleItem) portion.item())
                        .toReceiptMod(
                            new DiscountExpression.Absolute<>(portion.value(), discountOrigin),
                            false,
                            discountingConfiguration,
                            moneyRounding))
                    .reduce(UnaryOperator.identity(), (a, b) -> a.andThen(b)::apply)
                    .apply(next);
            }
            // The receipt-level part is split over the discountable total as one absolute amount
            // instead of per item.
            var receiptDiscountAmount = result.receiptDiscountAmount();
            if (receiptDiscountAmount.signum() != 0) {
                var discountOrigin = promotion.toDiscountOrigin(true, discountLevel, result.iterationCount());
                next = divideDiscount(
                    new DiscountExpression.Absolute<>(receiptDiscountAmount, discountOrigin),
                    discountingConfiguration.discountableTotal(),
                    DEFAULT,
                    false,
                    moneyRounding)
                    .apply(next);
            }
            // Only a coupon-sourced preview carries an item here; its coupon position is redeemed
            // by index.
            next = koronaCouponItemToRedeem
                .map(ofCoupon -> mapPromotionsResult(pr ->
                    pr.mapCouponPositions(
                        mapAt(
                            ofCoupon.couponIndex(),
                            CouponPosition::redeem))))
                .orElse(UnaryOperator.identity())
                .apply(next);
            return result.markPromotionApplicationOf(promotion).apply(next);
        }

        /**
         * Redeems the coupons that triggered the promotion and records an application with zero
         * iterations and a zero amount, so it is visible as applied without changing prices.
         */
        UnaryOperator<@NonNull ReceiptResult> noBenefit() {
            return DiscountBenefitResult.redeemTriggeredCouponsOf(promotion)
                .andThen(mapPromotionsResult(pr ->
                    pr.mapAppliedPromotions(ListMutation.add(new PromotionApplication(promotion, 0, Decimal.ZERO)))))
                ::apply;
        }

        boolean hasEffect() {
            return result.hasEffect();
        }

        boolean exclusive() {
            return promotion.exclusive();
        }

        List<@NonNull Item> remainder() {
            return List.copyOf(result.remainder());
        }
    }

    /**
     * Returns a function of the receipt; previews are built and sorted per call, so the same
     * operator can be reused for different receipts.
     */
    static UnaryOperator<@NonNull ReceiptResult> modification(
        List<@NonNull ImmediateDiscountPromotion> promotions,
        OffsetDateTime time,
        DiscountingConfiguration discountingConfiguration,
        int discountLevel)
    {
        return receipt -> Stream.concat(
                promotions
                    .stream()
                    .filter(promotion -> promotion.discountLevelOf(discountingConfiguration.systemDiscountLevelConfiguration()) == discountLevel)
                    .map(p -> new Preview(p, discountingConfiguration, Maybe.empty())),
                Item.couponsOf(receipt).flatMap(ofCoupon ->
                    ofCoupon.coupon() instanceof Coupon.KoronaCoupon koronaCoupon
                        ? koronaCoupon
                            .validateFor(receipt, time)
                            .stream()
                            .map(p -> new Preview(p.toImmediateDiscountPromotion(), discountingConfiguration, Maybe.of(ofCoupon)))
                        : Stream.empty()))
            .collect(
                teeing(
                    filtering(Predicate.not(Preview::hasBenefit), toList()),
                    filtering(Preview::hasBenefit, mapping(
                        preview -> preview.rebuildFor(
                            notNegativeItemsOf(receipt, discountLevel).<Item>map(i -> i).toList(),
                            new DiscountCreditBalanceItemSet(receipt)),
                        toListSortedBy(Preview.EXCLUSIVE_FIRST_THEN_DISCOUNT_AMOUNT_DESC_ORDER))),
                    (noBenefits, benefits) ->
                        applyAllTo(receipt, discountingConfiguration, discountLevel, noBenefits, benefits)));
    }

    /**
     * Order matters: discounts first, then credit coupon redemption based on the final balance
     * set, then the no-benefit records.
     */
    private static ReceiptResult applyAllTo(
        ReceiptResult receipt,
        DiscountingConfiguration discountingConfiguration,
        int discountLevel,
        List<Preview> noBenefits,
        List<Preview> promotionPreviews)
    {
        final var moneyRounding = receipt.currency().moneyRounding();
        var receiptDiscountCreditBalanceItemSet = new DiscountCreditBalanceItemSet(receipt);
        var result = receipt;
        // Starts with all non-negative items of the level, widened to `Item` to match what later
        // `remainder` calls return.
        var remainder =
            notNegativeItemsOf(result, discountLevel)
                .<Item>map(i -> i)
                .toList();
        for (Preview preview : promotionPreviews) {
            // Re-evaluated because earlier applied promotions may have used up credit balance or
            // narrowed the remainder since sorting.
            preview = preview.rebuildFor(remainder, receiptDiscountCreditBalanceItemSet);
            if (preview.hasEffect()) {
                // The balance set only advances when a preview has an effect, so a preview without
                // effect consumes nothing.
                receiptDiscountCreditBalanceItemSet = preview.discountCreditBalanceItemSet();
                result = preview.applyTo(result, discountingConfiguration, discountLevel, moneyRounding);
                // Only exclusive promotions narrow the remainder; non-exclusive ones leave the
                // items available for later promotions.
                if (preview.exclusive()) {
                    remainder = preview.remainder();
                }
            }
        }
        // Collects every coupon whose credit was consumed during the loop into one list mutation
        // that redeems each coupon position at its index.
        var redeemCreditCoupons =
            receiptDiscountCreditBalanceItemSet
                .redeemedItemSet()
                .stream()
                .filter(Item.OfCoupon.class::isInstance)
                .map(Item.OfCoupon.class::cast)
                .collect(ListMutation.<Item.OfCoupon, CouponPosition>toMappingAllAt(
                    Item.OfCoupon::couponIndex,
                    ofCoupon -> CouponPosition::redeem));
        result =
            mapPromotionsResult(pr -> pr.mapCouponPositions(redeemCreditCoupons)).apply(result);
        // Applied in their original stream order after all discounts.
        for (Preview noBenefit : noBenefits) {
            result = noBenefit.noBenefit().apply(result);
        }
        return result;
    }
}
