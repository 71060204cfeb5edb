/*
 * Tracks which coupons on a receipt still carry a positive discount credit balance while discounts
 * are applied one after another. The set keeps the coupons present at the start apart from the
 * current coupons. subtract caps a benefit's portion amounts by the balance of one coupon group
 * and returns a SubtractionResult, whose next() builds the set for the following step with the
 * start list unchanged. Each next() has to be passed into the following subtract so that every
 * step sees the remainder left by the one before.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion._internal;

import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record DiscountCreditBalanceItemSet(
        List<Item.@NonNull OfCoupon> startItemSet,
        List<Item.@NonNull OfCoupon> itemSet) {

    public static final DiscountCreditBalanceItemSet EMPTY = new DiscountCreditBalanceItemSet(List.of(), List.of());

    public DiscountCreditBalanceItemSet(ReceiptResult receipt) {
        // Only coupons with a balance above zero are kept, so a coupon with a zero balance never
        // enters the set, and neither does a non-external coupon, whose balance defaults to zero.
        this(Item.couponsOf(receipt)
                .filter(item -> item.discountCreditBalance().signum() > 0)
                .toList());
    }

    public DiscountCreditBalanceItemSet(List<Item.@NonNull OfCoupon> startItemSet) {
        // At the start nothing is used yet, so the current list is the start list itself.
        this(startItemSet, startItemSet);
    }

    public List<? extends @NonNull Item> redeemedItemSet() {
        // Keeps coupons whose price no longer equals their remaining balance, compared with
        // equals.
        return itemSet.stream()
                .filter(item -> !item.price().equals(item.discountCreditBalance()))
                .toList();
    }

    public SubtractionResult subtract(Set<@NonNull String> group, DiscountBenefitResult newBenefitDefinitionResult) {
        // The group is looked up in the start list, not the current one, so a group whose coupons
        // are no longer current still goes through the split below instead of passing the benefit
        // through.
        boolean hasDiscountCreditBalance = startItemSet.stream().anyMatch(item -> item.isPartOfDiscountCreditBalanceGroup(group));

        if (!hasDiscountCreditBalance) {
            return new SubtractionResult(newBenefitDefinitionResult, startItemSet, itemSet);
        }

        var discountAmount = newBenefitDefinitionResult.discountAmount();

        // Only coupons of the group are selected. Split.splitting receives the amount still to
        // cover as discountAmount minus the running sum, splits with splitByDiscountCreditBalance
        // and sums each coupon's discountCreditBalance.
        Split.SummingResult<Split<List<Item.OfCoupon>>> splitResult = itemSet.stream()
                .collect(Split.splitting(sum -> discountAmount.subtract(sum), item -> item.isPartOfDiscountCreditBalanceGroup(group),
                        Split::splitByDiscountCreditBalance, Item.OfCoupon::discountCreditBalance));

        var availableDiscountCreditBalance = splitResult.sum();

        // Each portion amount is limited through Arithmetic.limit with zero and the summed
        // balance. The remainder becomes the current list, and the start list is carried over
        // unchanged.
        return new SubtractionResult(newBenefitDefinitionResult
                .mapPortionDiscountAmount(Arithmetic.limit(Decimal.ZERO, availableDiscountCreditBalance)::apply),
                startItemSet, splitResult.value().remainder());
    }

    public record SubtractionResult(
            DiscountBenefitResult benefitDefinitionResult,
            List<Item.@NonNull OfCoupon> startItemSet,
            List<Item.@NonNull OfCoupon> remainderItemSet) {

        public <T> @NonNull T map(BiFunction<@NonNull DiscountCreditBalanceItemSet, @NonNull DiscountBenefitResult, @NonNull T> mapping) {
            return mapping.apply(next(), result());
        }

        public DiscountCreditBalanceItemSet next() {
            return new DiscountCreditBalanceItemSet(startItemSet, remainderItemSet);
        }

        public DiscountBenefitResult result() {
            return benefitDefinitionResult;
        }
    }

}
