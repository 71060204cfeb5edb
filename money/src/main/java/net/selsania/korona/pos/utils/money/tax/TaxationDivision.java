package net.selsania.korona.pos.utils.money.tax;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.TaxedPrice;
import net.selsania.korona.pos.utils.money.WeightedDivision;

import org.jspecify.annotations.NonNull;

/// A data type which works closely with [WeightedDivision] and adds
/// functionality to support the taxation of the contained portions.
///
/// For each step of the tax expressions, the base values of the portions are summed up per
/// tax operation; the resulting tax of each sum is then divided over the portions that have
/// this tax, weighted by their base values.
///
/// [#divide(int, MoneyRounding)] applies a single step only. [#divide(MoneyRounding)]
/// applies every step, one at a time, in ascending order.
public record TaxationDivision<T, X>(@NonNull List<@NonNull Portion<T, X>> portions) {
    public TaxationDivision {
        // This makes an unmodifiable copy, so later changes to the caller's list don't affect this
        // division. List.copyOf also rejects null elements.
        portions = List.copyOf(portions);
    }

    /// Divides the contained portions such that each portion has all taxation of every step
    /// taken into account, so the [TaxedPrice] returned from [Portion#value()] contains the
    /// taxation for this portion's item.
    public TaxationDivision<T, X> divide(MoneyRounding moneyRounding) {
        // The TreeSet removes duplicate step numbers and sorts them ascending. A step used by
        // several rules is therefore applied only once, and lower steps are always applied before
        // higher ones.
        var steps = new TreeSet<>(portions.stream()
                .flatMap(item -> item.rule().steps().keySet().stream())
                .toList()
        );

        var result = this;
        // Each step's result feeds the next, so later steps see the payments added by earlier
        // ones.
        for (var step : steps) {
            result = result.divide(step, moneyRounding);
        }
        return result;
    }

    /// [#divide(MoneyRounding)] restricted to the taxation at `step`.
    /// Ignores every operation that happens in other steps than `step`.
    public TaxationDivision<T, X> divide(int step, MoneyRounding moneyRounding) {
        // With no portions there is nothing to divide, so the same instance is returned.
        if (portions.isEmpty()) {
            return this;
        }

        // Updates every portion so it's applicable for the given taxation step.
        var updatedPortions = portions
                .stream()
                .map(portion -> portion.updateToStep(step))
                .toList();

        // Calculates the summed total of the absolute base values for every tax payment.
        var sumPerTaxPaymentDefinition = updatedPortions
                .stream()
                .flatMap(Portion::baseValuePerOperationAt)
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        it -> it.getValue().abs(),
                        Decimal::add
                ));
        // No portion has an operation at this step, so the unchanged instance is returned instead
        // of the step-updated portions.
        if (sumPerTaxPaymentDefinition.isEmpty()) {
            return this;
        }

        // Every operation of this step goes through the same updatedPortions, so payments of one
        // step accumulate. baseValueAtThisStep stays fixed within the step, so each operation in
        // it is evaluated on the same base.
        for (var entry : sumPerTaxPaymentDefinition.entrySet()) {
            var taxPaymentDefinition = entry.getKey();
            var baseValueSum = Objects.requireNonNull(entry.getValue());

            // Calculates the amount of tax applicable overall, for every item...
            var baseValueSumTaxAdjustment = taxPaymentDefinition
                    .evaluate(baseValueSum)
                    .apply(moneyRounding);

            // Maps each portion's divided share to a tax adjustment of the same type.
            var baseValueSumTaxAdjustmentDivision = baseValueSumTaxAdjustment
                    .type()
                    .taxAdjustmentMapping();

            // Builds a weighted division of all portions, weighted by their base value if they
            // have this tax, and zero otherwise.
            updatedPortions = updatedPortions
                    .stream()
                    .collect(WeightedDivision.toWeightedDivision(it -> it.score(taxPaymentDefinition)))

                    // Spreads the overall tax amount over the portions that have this tax.
                    .divided(
                            baseValueSumTaxAdjustment.taxAmount(),
                            moneyRounding,
                            it -> it.hasTax(taxPaymentDefinition)
                    )
                    .portions()
                    .stream()
                    .map(portion -> portion.item().addedTaxPaymentIfHasTax(
                            taxPaymentDefinition,
                            baseValueSumTaxAdjustmentDivision.apply(portion.value()))
                    )
                    .toList();
        }

        // The result is a new division; this instance and its portions stay unchanged.
        return new TaxationDivision<>(updatedPortions);
    }

    /// Builds a [TaxationDivision] from a stream.
    ///
    /// For every item, it takes its base price via `itemBasePriceOf`, wrapped into a
    /// [TaxedPrice], and its taxation rule via `itemTaxationRuleOf`.
    public static <T, X> Collector<T, @NonNull ?, @NonNull TaxationDivision<T, X>>
    toTaxationDivision(
            Function<? super T, @NonNull Decimal> itemBasePriceOf,
            Function<? super T, TaxExpression.@NonNull Rule< X >> itemTaxationRuleOf
    ) {
        // Portions keep the encounter order of the stream.
        return Collectors.collectingAndThen(
                Collectors.mapping(
                        it -> new Portion<>(
                                it,
                                new TaxedPrice<>(itemBasePriceOf.apply(it)),
                                itemTaxationRuleOf.apply(it)
                        ),
                        Collectors.toList()
                ),
                TaxationDivision::new
        );
    }

    public record Portion< T, X > (
            T item,
            @NonNull TaxedPrice< X > value,
            TaxExpression.@NonNull Rule< X > rule,
            TaxExpression.@NonNull Groupable< X > expressionAtThisStep,
            @NonNull Decimal baseValueAtThisStep
    ) {
        public Portion {
            Objects.requireNonNull(value);
            Objects.requireNonNull(rule);
            Objects.requireNonNull(expressionAtThisStep);
            Objects.requireNonNull(baseValueAtThisStep);
        }

        public Portion(T item, @NonNull TaxedPrice< X > value, TaxExpression.@NonNull Rule< X > rule) {
            // The empty group means the portion holds no operations until updateToStep is called.
            // The starting base is the full value.
            this(item, value, rule, new TaxExpression.Group<>(List.of()), value.value());
        }

        /// Adds a new tax payment to the [#value].
        /// It will do so only if [#hasTax] returns true.
        private Portion<T, X> addedTaxPaymentIfHasTax(
                TaxExpression.Operation<X> operation,
                TaxAdjustment taxAdjustment
        ) {
            // Portions without this operation are returned as the same instance and receive no
            // payment.
            return hasTax(operation)
                    ? new Portion<>(
                            item,
                            value.add(operation.toTaxPayment(baseValueAtThisStep, taxAdjustment)),
                            rule,
                            expressionAtThisStep,
                            baseValueAtThisStep
                    )
                    : this;
        }

        /// Whether [#expressionAtThisStep] contains `operation`.
        private boolean hasTax(TaxExpression.Operation<X> operation) {
            return expressionAtThisStep.contains(operation);
        }

        /// Calculates a division score for `operation`.
        /// Returns [#baseValueAtThisStep] for any [Portion] which
        /// [#hasTax(TaxExpression.Operation)], and zero otherwise.
        private Decimal score(TaxExpression.Operation<X> operation) {
            return hasTax(operation) ? baseValueAtThisStep : Decimal.ZERO;
        }

        /// Returns a portion holding the rule's expression at `step` and the current base value.
        private Portion<T, X> updateToStep(int step) {
            // The base is re-read from the current value for each step rather than kept from the
            // previous step's portion.
            return new Portion<>(
                    item,
                    value,
                    rule,
                    rule.expressionAt(step),
                    value.baseValue()
            );
        }

        /// Maps every [TaxExpression.Operation] to [#baseValueAtThisStep].
        private Stream< Map.@NonNull Entry< TaxExpression.Operation<X>, Decimal > >
        baseValuePerOperationAt() {
            // An operation listed twice in the expression yields two entries, and its base is
            // added twice to the sum above.
            return expressionAtThisStep
                    .operations()
                    .stream()
                    .map(taxPaymentDefinition -> Map.entry(taxPaymentDefinition, baseValueAtThisStep));
        }
    }
}
