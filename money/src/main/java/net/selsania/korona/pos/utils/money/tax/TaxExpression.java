/*
 * Describes how taxes are applied to a TaxedPrice. Sales tax adds a gross amount on top of the
 * base, while value added tax pulls a net amount out of a gross base. Operations become
 * AdjustmentValues, are rounded, mapped to TaxAdjustments and added to the price as TaxPayments.
 * Rules run groups by ascending step number, with the operations in one group sharing a base value
 * and each step taking the price's base value after the earlier steps.
 */
package net.selsania.korona.pos.utils.money.tax;

import java.math.MathContext;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.TaxedPrice;

import org.jspecify.annotations.NonNull;

public sealed interface TaxExpression<T> {

    sealed interface Groupable<T> extends TaxExpression<T> permits Operation, Group {
        /**
         * Joins the operation lists, keeping this side's operations first.
         */
        default Group<T> add(Groupable<T> operation) {
            return new Group<>(
                Stream.concat(operations().stream(), operation.operations().stream()).toList()
            );
        }

        /**
         * Record equality decides membership, so two operations with equal rates and taxations
         * count as the same.
         */
        boolean contains(Operation<T> operation);

        List<@NonNull Operation<T>> operations();
    }

    sealed interface Operation<T> extends Groupable<T> permits SalesTax, ValueAddedTax {
        /**
         * The tax amount together with whether it is added on top of the base (GROSS) or contained
         * in it (NET).
         */
        record AdjustmentValue(Type type, Decimal taxAmount) {
            public enum Type {
                GROSS(TaxAdjustment::withGross),
                NET(TaxAdjustment::withNet);

                private final Function<@NonNull Decimal, @NonNull TaxAdjustment> taxAdjustmentMapping;

                Type(Function<@NonNull Decimal, @NonNull TaxAdjustment> taxAdjustmentMapping) {
                    this.taxAdjustmentMapping = taxAdjustmentMapping;
                }

                public Function<@NonNull Decimal, @NonNull TaxAdjustment> taxAdjustmentMapping() {
                    return taxAdjustmentMapping;
                }
            }

            public AdjustmentValue {
                Objects.requireNonNull(type);
                Objects.requireNonNull(taxAmount);
            }

            public AdjustmentValue apply(UnaryOperator<@NonNull Decimal> operation) {
                return new AdjustmentValue(type, operation.apply(taxAmount));
            }

            /**
             * Maps the amount onto the gross or net side of a TaxAdjustment, leaving the other
             * side zero.
             */
            public TaxAdjustment toTaxAdjustment() {
                return type.taxAdjustmentMapping.apply(taxAmount);
            }
        }

        @Override
        default boolean contains(Operation<T> operation) {
            return equals(operation);
        }

        AdjustmentValue evaluate(Decimal baseValue);

        @Override
        default TaxedPrice<T> evaluate(TaxedPrice<T> price, Decimal baseValue, UnaryOperator<@NonNull Decimal> moneyRounding) {
            return price.add(
                new TaxPayment<>(
                    taxation(),
                    baseValue,
                    evaluate(baseValue).apply(moneyRounding).toTaxAdjustment()
                )
            );
        }

        @Override
        default List<@NonNull Operation<T>> operations() {
            return List.of(this);
        }

        /**
         * Rate in percent, for example 19 for a divisor of 1.19 or a multiplier of 0.19.
         */
        Decimal percentageRate();

        T taxation();

        default TaxPayment<T> toTaxPayment(Decimal baseValue, TaxAdjustment evaluation) {
            return new TaxPayment<>(taxation(), baseValue, evaluation);
        }
    }

    record SalesTax<T>(Decimal multiplier, T taxation) implements Operation<T> {
        public SalesTax {
            Objects.requireNonNull(multiplier);
        }

        @Override
        public AdjustmentValue evaluate(Decimal baseValue) {
            // With a multiplier of 0.07 and a base of 100, the gross tax is 7.
            return new AdjustmentValue(AdjustmentValue.Type.GROSS, baseValue.multiply(multiplier));
        }

        @Override
        public Decimal percentageRate() {
            return multiplier.scaleByPowerOfTen(2);
        }

        @Override
        public String toString() {
            return "Sales tax " + percentageRate() + "%";
        }

        /**
         * A rate of 7 becomes a multiplier of 0.07.
         */
        public static <T> SalesTax<T> ofPercentageRate(Decimal percentageRate, T taxation) {
            return new SalesTax<>(percentageRate.scaleByPowerOfTen(-2), taxation);
        }
    }

    record ValueAddedTax<T>(Decimal divisor, T taxation) implements Operation<T> {
        public ValueAddedTax {
            Objects.requireNonNull(divisor);
        }

        @Override
        public AdjustmentValue evaluate(Decimal baseValue) {
            // The base is treated as gross: with a divisor of 1.19 and a base of 119, the net
            // amount is 100 and the tax is 19. The quotient uses DECIMAL128 precision, so divisors
            // that do not divide evenly still give a finite result.
            return new AdjustmentValue(AdjustmentValue.Type.NET, baseValue.subtract(baseValue.divide(divisor, MathContext.DECIMAL128)));
        }

        @Override
        public Decimal percentageRate() {
            return divisor.subtract(Decimal.ONE).scaleByPowerOfTen(2);
        }

        @Override
        public String toString() {
            return "VAT " + percentageRate() + "%";
        }

        /**
         * A rate of 19 becomes a divisor of 1.19.
         */
        public static <T> ValueAddedTax<T> ofPercentageRate(Decimal percentageRate, T taxation) {
            return new ValueAddedTax<>(Decimal.ONE.add(percentageRate.scaleByPowerOfTen(-2)), taxation);
        }
    }

    record Group<T>(List<@NonNull Operation<T>> operations) implements Groupable<T> {
        public Group {
            operations = List.copyOf(operations);
        }

        @Override
        public boolean contains(Operation<T> operation) {
            return operations.stream()
                .anyMatch(operation::equals);
        }

        @Override
        public TaxedPrice<T> evaluate(TaxedPrice<T> price, Decimal baseValue, UnaryOperator<Decimal> moneyRounding) {
            var ret = price;
            for (var operation : operations) {
                ret = operation.evaluate(ret, baseValue, moneyRounding);
            }
            return ret;
        }
    }

    /**
     * Maps step numbers to groups and runs them in ascending step order.
     */
    record Rule<T>(Map<@NonNull Integer, @NonNull Groupable<T>> steps) implements TaxExpression<T> {
        public Rule {
            // Map.copyOf makes the map immutable and rejects null keys and values.
            steps = Map.copyOf(steps);
        }

        public Rule() {
            this(Map.of());
        }

        public Rule(List<Map.@NonNull Entry<@NonNull Integer, @NonNull Groupable<T>>> steps) {
            // Entries with the same step are merged into one group in list order, not overwritten.
            this(steps.stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Groupable::add)));
        }

        @Override
        public TaxedPrice<T> evaluate(TaxedPrice<T> price, Decimal baseValue, UnaryOperator<@NonNull Decimal> moneyRounding) {
            var ret = price;
            // Sorting a TreeMap copy gives ascending step order, which the immutable map's own
            // iteration does not.
            for (var step : new TreeMap<>(steps).values()) {
                ret = step.evaluate(ret, moneyRounding);
            }
            return ret;
        }

        public Groupable<T> expressionAt(int step) {
            // A step that is not present reads as an empty group, never null.
            return steps.getOrDefault(step, new Group<>(List.of()));
        }

        public boolean isEmpty() {
            return steps.isEmpty();
        }
    }

    TaxedPrice<T> evaluate(TaxedPrice<T> price, Decimal baseValue, UnaryOperator<@NonNull Decimal> moneyRounding);

    default TaxedPrice<T> evaluate(TaxedPrice<T> price, UnaryOperator<@NonNull Decimal> moneyRounding) {
        // Uses the price's own base value as the base.
        return evaluate(price, price.baseValue(), moneyRounding);
    }

    static <T> SalesTax<T> tax(Decimal percentageRate, T taxation) {
        return SalesTax.ofPercentageRate(percentageRate, taxation);
    }

    static <U, T> Collector<U, @NonNull ?, @NonNull Rule<T>> toRule(ToIntFunction<? super U> stepOf, Function<? super U, @NonNull Groupable<T>> operationOf) {
        // Collects (step, group) pairs and lets the Rule constructor merge pairs with the same
        // step.
        return Collectors.collectingAndThen(
                Collectors.mapping(
                        obj -> Map.entry(stepOf.applyAsInt(obj), operationOf.apply(obj)),
                        Collectors.toList()
                ),
                Rule::new
        );
    }

    /**
     * Shortcut for a value added tax, the counterpart of tax() for sales tax.
     */
    static <T> ValueAddedTax<T> vat(Decimal percentageRate, T taxation) {
        return ValueAddedTax.ofPercentageRate(percentageRate, taxation);
    }
}
