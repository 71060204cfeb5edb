/*
 * Spreads one discount operation over a group of items in proportion to a per-item score, then
 * writes each item's share back as an absolute discount. The record holds functions for the item
 * type T: its discounted price at a level, whether it is discountable, its taxation rule, and how
 * to add or replace a discount operation on it. divideAndApplyDiscounts returns a Collector.
 * Callers stream their items into it and get back a new list with one updated item per portion of
 * the weighted division. The items themselves are only rebuilt through the supplied functions.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountableValueType;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.DiscountedPrice;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.TaxedPrice;
import net.selsania.korona.pos.utils.money.WeightedDivision;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

import org.jspecify.annotations.NonNull;

record DiscountingDivision<
        T,
        D,
        X
>(
        Function<T, DiscountingDivision.@NonNull DiscountingValueSource<@NonNull D>> discountingValue,
        Predicate<@NonNull T> discountable,
        Function<T, TaxExpression.@NonNull Rule<@NonNull X>> taxationRuleOf,
        Function<T, @NonNull Function<DiscountExpression.@NonNull Operation<@NonNull DiscountOrigin>, T>> addDiscountOperation,
        Function<T, Function<DiscountExpression.@NonNull Operation<@NonNull DiscountOrigin>, T>> replaceDiscountOperation
) {

    DiscountingDivision {
        Objects.requireNonNull(discountingValue);
        Objects.requireNonNull(discountable);
        Objects.requireNonNull(taxationRuleOf);
        Objects.requireNonNull(addDiscountOperation);
        Objects.requireNonNull(replaceDiscountOperation);
    }

    /**
     * Convenience overload that takes the total basis from the configuration and the value type
     * from the operation's origin.
     */
    Collector<T, ?, @NonNull List<@NonNull T>> divideAndApplyDiscounts(
            final DiscountExpression.Operation<? extends @NonNull DiscountOrigin> operation,
            final boolean exclusive,
            final DiscountingConfiguration discountingConfiguration,
            final MoneyRounding moneyRounding
    ) {
        return divideAndApplyDiscounts(
                operation,
                discountingConfiguration.discountableTotal(),
                operation.origin().ofValue(),
                exclusive,
                moneyRounding
        );
    }

    Collector<T, ?, @NonNull List<@NonNull T>> divideAndApplyDiscounts(
            final DiscountExpression.Operation<? extends @NonNull DiscountOrigin> operation,
            final DiscountingConfiguration.DiscountableTotal byTotal,
            final DiscountableValueType ofValue,
            final boolean exclusive,
            final MoneyRounding moneyRounding) {

        // Scores use each item's price calculated at the level just below the operation's origin
        // level. For an origin at level 3, each item is asked for calculate(2, moneyRounding).
        final var level = operation.origin().level() - 1;

        // NET and GROSS first run the calculated price through the item's taxation rule with
        // identity rounding. DEFAULT uses the taxed form of the calculated price directly. Either
        // way, ofValue.ofPrice then turns the price into the score.
        final var singlePriceSelection = switch (ofValue) {
            case NET, GROSS -> ((Function<@NonNull T, @NonNull TaxedPrice>) i -> taxationRuleOf.apply(i).evaluate(
                    discountingValue.apply(i).calculate(level, moneyRounding).toTaxedPrice(),
                    UnaryOperator.identity()
            ));
            case DEFAULT -> ((Function<@NonNull T, @NonNull TaxedPrice>) i -> discountingValue.apply(i).calculate(level, moneyRounding).toTaxedPrice());
        };
        final var priceSelection = singlePriceSelection.andThen(ofValue::ofPrice);

        // With OF_DISCOUNTABLE_ONLY, non-discountable items score zero: they get no weight and
        // add nothing to the summed value in the second collector below.
        final var scoreSelection = switch (byTotal) {
            case OF_ALL -> priceSelection;
            case OF_DISCOUNTABLE_ONLY -> (Function<@NonNull T, @NonNull Decimal>) i -> discountable.test(i)
                    ? priceSelection.apply(i)
                    : Decimal.ZERO;
        };

        // When exclusive is true, each share is applied with replaceDiscountOperation; otherwise
        // addDiscountOperation is used.
        final var applyDiscountOperation = exclusive ? replaceDiscountOperation : addDiscountOperation;

        // One pass both builds the weighted division and sums the scores of all items.
        // The operation is evaluated on that sum and rounded before being divided.
        return Collectors.collectingAndThen(
                Collectors.teeing(
                        WeightedDivision.toWeightedDivision(scoreSelection),
                        Collectors.mapping(scoreSelection, Collectors.reducing(Decimal.ZERO, Decimal::add)),
                        (s, v) -> s.divided(moneyRounding.apply(operation.evaluateValue(v)), moneyRounding, discountable)
                ),
                d -> d.portions().stream()
                        .map(p -> applyDiscountOperation.apply(p.item())
                                .apply(new DiscountExpression.Absolute<DiscountOrigin>(p.value(), operation.origin()))
                        )
                        .toList()
        );
    }

    /**
     * Lets an item supply its discounted price computed up to a given discount level with a given
     * rounding; divideAndApplyDiscounts calls it with the level below the operation's own.
     */
    @FunctionalInterface
    interface DiscountingValueSource<D> {

        DiscountedPrice<@NonNull D> calculate(final int discountLevel, final UnaryOperator<@NonNull Decimal> moneyRounding);
    }
}
