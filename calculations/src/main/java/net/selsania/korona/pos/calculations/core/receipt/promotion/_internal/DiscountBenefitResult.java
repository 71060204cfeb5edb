package net.selsania.korona.pos.calculations.core.receipt.promotion._internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ListMutation;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon;
import net.selsania.korona.pos.calculations.core.receipt.promotion.CouponPosition;
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit;
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountCalculation;
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountPromotion;
import net.selsania.korona.pos.calculations.core.receipt.promotion.ItemSelectionSet;
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionApplication;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.WeightedDivision;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

/**
 * Outcome of a discount benefit on a list of items: how often its item selection was fulfilled,
 * the items it left untouched, the item discounts (each an amount to spread over its items by
 * price) and the amount to discount on the receipt as a whole.
 */
public record DiscountBenefitResult(
        int iterationCount,
        List<@NonNull Item> remainder,
        List<@NonNull ItemDiscount> itemDiscounts,
        Decimal receiptDiscountAmount
) {

    /**
     * An amount to be spread over the given items in proportion to their prices.
     */
    public record ItemDiscount(List<@NonNull Item> items, Decimal amount) {
        public ItemDiscount {
            items = List.copyOf(items);
            Objects.requireNonNull(amount);
        }
    }

    public static final DiscountBenefitResult EMPTY = new DiscountBenefitResult(0, List.of(), List.of(), Decimal.ZERO);

    public DiscountBenefitResult {
        remainder = List.copyOf(remainder);
        itemDiscounts = List.copyOf(itemDiscounts);
        Objects.requireNonNull(receiptDiscountAmount);
    }

    /**
     * Legacy configurations are turned into extended ones with the promotion's trigger; no
     * benefit gives an empty result that leaves every item in the remainder.
     */
    public static Function<@NonNull List<@NonNull Item>, @NonNull DiscountBenefitResult> of(DiscountPromotion promotion) {
        return promotion.benefit().discount().<Function<@NonNull List<@NonNull Item>, @NonNull DiscountBenefitResult>>mapType(
                none -> items -> new DiscountBenefitResult(0, items, List.of(), Decimal.ZERO),
                legacy -> of(legacy.toExtended(promotion.trigger())),
                DiscountBenefitResult::of);
    }

    private static Function<@NonNull List<@NonNull Item>, @NonNull DiscountBenefitResult> of(DiscountBenefit.Extended extended) {
        return of(extended.itemSelectionPart(), extended.discountCalculationPart());
    }

    /**
     * The item selection is split off the items first. Each calculation then works on the part
     * its reference type names, is fulfilled as often as its own item selection fits there, and
     * takes its sum from the part its sum reference type names. Nothing is discounted unless the
     * item selection was fulfilled at least once.
     */
    public static Function<@NonNull List<@NonNull Item>, @NonNull DiscountBenefitResult> of(
            ItemSelectionSet itemSelectionPart,
            List<@NonNull DiscountCalculation> discountCalculations
    ) {
        return items -> {
            final var split = Split.split(itemSelectionPart, items);
            if (split.iterations() == 0) {
                return new DiscountBenefitResult(0, items, List.of(), Decimal.ZERO);
            }
            final Function<DiscountCalculation.ReferenceType, List<@NonNull Item>> part = type -> switch (type) {
                case RECEIPT -> items;
                case REMAINDER -> split.remainder();
                case SELECTION -> split.portionsMerged();
                case SUB_SELECTION -> split.subSelection();
            };
            var receiptDiscount = Decimal.ZERO;
            final var itemDiscounts = new ArrayList<ItemDiscount>();
            for (final var calculation : discountCalculations) {
                final int iterations = Split.split(calculation.itemSelectionSet(), part.apply(calculation.referenceType())).iterations();
                final var sumItems = part.apply(calculation.sumReferenceType());
                final var amount = iterations == 0 ? Decimal.ZERO : amountOf(calculation, iterations, QuantityAndPrice.sumOf(sumItems));
                if (calculation.receiptDiscount()) {
                    receiptDiscount = receiptDiscount.add(amount);
                } else {
                    itemDiscounts.add(new ItemDiscount(sumItems.stream().filter(Item.SaleItem.class::isInstance).toList(), amount));
                }
            }
            return new DiscountBenefitResult(split.iterations(), split.remainder(), itemDiscounts, receiptDiscount);
        };
    }

    /**
     * Percentages apply to the sum. Fixed amounts and fixed prices count once per iteration, or
     * once per unit when the sum is multiplied by the quantity. A positive discount never exceeds
     * a positive sum.
     */
    private static Decimal amountOf(DiscountCalculation calculation, int iterations, QuantityAndPrice sum) {
        final var count = calculation.multiplySumByQuantity() ? sum.quantity() : Decimal.valueOf(iterations);
        final var amount = switch (calculation.expression()) {
            case DiscountExpression.Percent<?> percent -> percent.evaluateValue(sum.price());
            case DiscountExpression.Substitution<?> substitution -> sum.price().subtract(substitution.value().multiply(count));
            case DiscountExpression.Operation<?> operation -> operation.evaluateValue(sum.price()).multiply(count);
        };
        return amount.signum() > 0 && sum.price().signum() >= 0 ? amount.min(sum.price()) : amount;
    }

    public Decimal itemDiscountAmount() {
        return itemDiscounts.stream().map(ItemDiscount::amount).reduce(Decimal.ZERO, Decimal::add);
    }

    public Decimal discountAmount() {
        return itemDiscountAmount().add(receiptDiscountAmount);
    }

    public boolean hasEffect() {
        return iterationCount > 0 && discountAmount().signum() != 0;
    }

    /**
     * Each item discount spread over its items by price, rounded, with the rounding rest put on
     * the last item that itemAdjustable accepts.
     */
    public Stream<WeightedDivision.@NonNull Portion<@NonNull Item>> portionedItemDiscount(
            Predicate<? super @NonNull Item> itemAdjustable,
            MoneyRounding moneyRounding
    ) {
        return itemDiscounts.stream().flatMap(itemDiscount -> itemDiscount.items().stream()
                .collect(WeightedDivision.toWeightedDivision(Item::price))
                .divided(itemDiscount.amount(), moneyRounding, itemAdjustable)
                .portions()
                .stream());
    }

    /**
     * Maps the whole discount amount; the item and receipt parts keep their ratio.
     */
    public DiscountBenefitResult mapPortionDiscountAmount(UnaryOperator<@NonNull Decimal> mapping) {
        final var total = discountAmount();
        final var ratio = Arithmetic.safeDivisionBy(total).apply(mapping.apply(total));
        return new DiscountBenefitResult(
                iterationCount,
                remainder,
                itemDiscounts.stream().map(d -> new ItemDiscount(d.items(), d.amount().multiply(ratio))).toList(),
                receiptDiscountAmount.multiply(ratio));
    }

    /**
     * Replaces the discounts by one amount that is recorded but spread over no item.
     */
    public DiscountBenefitResult withDiscountAmount(Decimal discountAmount) {
        return new DiscountBenefitResult(iterationCount, remainder, List.of(new ItemDiscount(List.of(), discountAmount)), Decimal.ZERO);
    }

    /**
     * Redeems the coupons that triggered the promotion and records it with this result's
     * iteration count and discount amount.
     */
    public UnaryOperator<@NonNull ReceiptResult> markPromotionApplicationOf(Promotion promotion) {
        return redeemTriggeredCouponsOf(promotion)
                .andThen(ReceiptMutation.mapPromotionsResult(pr -> pr.mapAppliedPromotions(
                        ListMutation.add(new PromotionApplication(promotion, iterationCount, discountAmount())))))
                ::apply;
    }

    /**
     * External coupons whose number is named in the promotion's trigger are marked as redeemed
     * and as triggering the promotion.
     */
    public static UnaryOperator<@NonNull ReceiptResult> redeemTriggeredCouponsOf(Promotion promotion) {
        final Set<String> numbers = Set.copyOf(promotion.trigger().externalCouponNumbers().toList());
        return ReceiptMutation.mapPromotionsResult(pr -> pr.mapCouponPositions(positions -> positions.stream()
                .map(position -> position.coupon() instanceof Coupon.ExternalCoupon && numbers.contains(position.couponNumber())
                        ? position.mapTriggeredByPromotions(ListMutation.addToCollection(promotion.reference())).redeem()
                        : position)
                .toList()));
    }
}
