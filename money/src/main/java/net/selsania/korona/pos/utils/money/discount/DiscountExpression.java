/*
 * Describes a price discount as a set of operations that each turn a base price into a discount
 * amount and add it to a DiscountedPrice. Groups run their operations against one shared base
 * value. Combined runs groups in order, and each group starts from the price left by the previous
 * groups. The collectors build a Combined by sorting operations by a step number and merging those
 * with the same step into one group.
 */
package net.selsania.korona.pos.utils.money.discount;

import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.DiscountedPrice;
import net.selsania.korona.pos.utils.money.MoneyRounding;

import org.jspecify.annotations.NonNull;

public sealed interface DiscountExpression<T> {

    sealed interface Groupable<T> extends DiscountExpression<T> permits Operation, Group {
        /**
         * Joins the operation lists of both sides, keeping this side's operations first.
         */
        default Group<T> add(Groupable<T> operation) {
            return new Group<>(
                Stream.concat(operations().stream(), operation.operations().stream()).toList()
            );
        }

        List<@NonNull Operation<T>> operations();
    }

    sealed interface Operation<T> extends Groupable<T> permits Absolute, Percent, Substitution, Rounded {
        @Override
        default DiscountedPrice<T> evaluate(DiscountedPrice<T> price, Decimal baseValue, UnaryOperator<@NonNull Decimal> moneyRounding) {
            return price.addDiscount(
                new Discount<>(
                    price.discountAmountLimit()
                        .andThen(moneyRounding)
                        .apply(evaluateValue(baseValue)),
                    origin()
                )
            );
        }

        /**
         * Returns the discount amount for the given base price, not the price after the discount.
         */
        Decimal evaluateValue(Decimal price);

        @Override
        default List<@NonNull Operation<T>> operations() {
            return List.of(this);
        }

        T origin();
    }

    /**
     * A fixed discount that does not depend on the price.
     */
    record Absolute<T>(Decimal value, T origin) implements Operation<T> {
        public Absolute {
            Objects.requireNonNull(value);
        }

        @Override
        public Decimal evaluateValue(Decimal price) {
            return value;
        }
    }

    record Percent<T>(Decimal percentage, T origin) implements Operation<T> {
        public Percent {
            Objects.requireNonNull(percentage);
        }

        @Override
        public Decimal evaluateValue(Decimal price) {
            // With a percentage of 15 and a price of 20, the ratio is 0.15 and the discount is 3.
            return price.multiply(ratio());
        }

        public Decimal ratio() {
            return percentage.scaleByPowerOfTen(-2);
        }

        /**
         * Takes a ratio such as 0.15 and stores it as the percentage 15.
         */
        public static <T> Percent<T> ofRatio(Decimal multiplier, T origin) {
            return new Percent<>(multiplier.scaleByPowerOfTen(2), origin);
        }
    }

    record Substitution<T>(Decimal value, T origin) implements Operation<T> {
        public Substitution {
            Objects.requireNonNull(value);
        }

        @Override
        public Decimal evaluateValue(Decimal price) {
            // Discounts down to a target price: with a price of 20 and a value of 15, the discount
            // is 5.
            return price.subtract(value);
        }
    }

    record Rounded<T>(MoneyRounding rounding, T origin) implements Operation<T> {
        public Rounded {
            Objects.requireNonNull(rounding);
        }

        @Override
        public Decimal evaluateValue(Decimal price) {
            // The discount is whatever the rounding removes: if the rounding maps 19.97 to 19.95,
            // the discount is 0.02.
            return price.subtract(rounding.apply(price));
        }
    }

    record Group<T>(List<@NonNull Operation<T>> operations) implements Groupable<T> {
        public Group {
            operations = List.copyOf(operations);
        }

        public Group() {
            this(List.of());
        }

        @Override
        public DiscountedPrice<T> evaluate(DiscountedPrice<T> price, Decimal baseValue, UnaryOperator<Decimal> moneyRounding) {
            var ret = price;
            for (var operation : operations) {
                ret = operation.evaluate(ret, baseValue, moneyRounding);
            }
            return ret;
        }
    }

    record Combined<T>(List<@NonNull Groupable<T>> expressions) implements DiscountExpression<T> {
        public Combined {
            expressions = List.copyOf(expressions);
        }

        @Override
        public DiscountedPrice<T> evaluate(DiscountedPrice<T> price, Decimal baseValue, UnaryOperator<Decimal> moneyRounding) {
            var ret = price;
            for (var expression : expressions) {
                ret = expression.evaluate(ret, moneyRounding);
            }
            return ret;
        }
    }

    DiscountedPrice<T> evaluate(DiscountedPrice<T> price, Decimal baseValue, UnaryOperator<@NonNull Decimal> moneyRounding);

    /**
     * Uses the price's current value as the base.
     */
    default DiscountedPrice<T> evaluate(DiscountedPrice<T> price, UnaryOperator<@NonNull Decimal> moneyRounding) {
        return evaluate(price, price.value(), moneyRounding);
    }

    static <T> Collector<@NonNull Operation<T>, @NonNull ?, @NonNull DiscountExpression<T>> toDiscountExpression(ToIntFunction<? super T> stepSource) {
        // Uses the step number of each operation's origin.
        return toDiscountExpression(operation -> stepSource.applyAsInt(operation.origin()), it -> it);
    }

    static <U, T> Collector<U, @NonNull ?, @NonNull DiscountExpression<T>> toDiscountExpression(ToIntFunction<? super U> stepSource, Function<? super U, @NonNull Groupable<T>> operationSource) {
        // The TreeMap orders groups by ascending step, and the merge function combines operations
        // that share a step, in stream order.
        return Collectors.collectingAndThen(
                Collectors.toMap(stepSource::applyAsInt, operationSource, Groupable::add, TreeMap::new),
                map -> new Combined<>(List.copyOf(map.values()))
        );
    }
}
