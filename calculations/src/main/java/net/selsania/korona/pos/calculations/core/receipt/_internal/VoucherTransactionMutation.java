/*
 * Provides the same kind of copy-on-write steps as the sale mutations, here for voucher
 * transaction results, which have only four components. voucherTransactionResultOf creates the
 * starting result with a zero price, an empty taxation rule and no discount operations. Later
 * steps fill it in: definePrice sets the price from the voucher amount, selectTaxationRule sets
 * the taxation rule, and the discount steps divide, record and calculate discounts. Discount
 * operations go through DISCOUNTING_DIVISION, which calls back into the append and replace
 * helpers. The class holds no mutable state.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.receipt.PriceSum;
import net.selsania.korona.pos.calculations.core.receipt.Sector;
import net.selsania.korona.pos.calculations.core.receipt.VoucherTransaction;
import net.selsania.korona.pos.calculations.core.receipt.VoucherTransactionResult;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.RoundingResult;
import net.selsania.korona.pos.utils.money.TaxedPrice;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

public final class VoucherTransactionMutation {

    private VoucherTransactionMutation() {
        super();
    }

    /**
     * Starting result: PriceSum.ZERO, an empty Rule and an empty immutable list. Later steps
     * replace these components one at a time.
     */
    static VoucherTransactionResult voucherTransactionResultOf(final VoucherTransaction base) {
        return new VoucherTransactionResult(
                base,
                PriceSum.ZERO,
                new TaxExpression.Rule<>(),
                List.of()
        );
    }

    static UnaryOperator<VoucherTransactionResult> definePrice(
            final UnaryOperator<Decimal> moneyRounding
    ) {
        // The price is the voucher amount rounded with moneyRounding. For example, an amount of
        // 10.00 stays 10.00 under any rounding that keeps two decimals. Unlike the sale price,
        // this PriceSum is built without discounting or taxation parts.
        return original -> withPrice(new PriceSum(
                        RoundingResult.round(
                                original.amount(),
                                moneyRounding
                        )
                )).apply(original);
    }

    /**
     * Replaces only the taxed part of the current price through withTaxed.
     */
    static UnaryOperator<VoucherTransactionResult> withTaxedPrice(final TaxedPrice<TaxDefinition> value) {
        return original -> withPrice(original.price().withTaxed(value)).apply(original);
    }

    /**
     * The given list replaces the whole operation list.
     */
    private static UnaryOperator<VoucherTransactionResult> withDiscountingOperations(final List<DiscountExpression.Operation<DiscountOrigin>> newValue) {
        return original -> new VoucherTransactionResult(
                original.base(),
                original.price(),
                original.taxationRule(),
                newValue
        );
    }

    private static UnaryOperator<VoucherTransactionResult> withPrice(final PriceSum newValue) {
        return original -> new VoucherTransactionResult(
                original.base(),
                newValue,
                original.taxationRule(),
                original.discountingOperations()
        );
    }

    private static UnaryOperator<VoucherTransactionResult> withTaxationRule(final TaxExpression.Rule<TaxDefinition> newValue) {
        return original -> new VoucherTransactionResult(
                original.base(),
                original.price(),
                newValue,
                original.discountingOperations()
        );
    }


    static UnaryOperator<VoucherTransactionResult> selectTaxationRule(final EconomicZoneReference economicZone) {
        // The sector is optional here. Without one, an empty Rule is used, the same value the
        // starting result holds.
        return original -> withTaxationRule(
                original
                        .sector()
                        .map(Sector::salesTaxes)
                        .map(salesTaxes -> salesTaxes.toTaxationRule(
                                original.transactionTime(),
                                economicZone
                        ))
                        .orElseGet(TaxExpression.Rule::new)
        ).apply(original);
    }

    /**
     * A transaction that is not Discountable yields no levels, so level loops skip it.
     */
    static IntStream discountLevelsOf(final VoucherTransactionResult voucherTransaction) {
        return voucherTransaction.discounting() instanceof Discounting.Discountable discountable ?
                discountable.levels()
                :
                IntStream.empty();
    }

    static UnaryOperator<VoucherTransactionResult> divideDiscounts(
            final DiscountingConfiguration discountingConfiguration,
            final MoneyRounding moneyRounding,
            final int discountLevel
    ) {
        // Same chaining as for sales: each operation at the level is applied to the previous
        // result, and the operations come from the original transaction. A transaction that is not
        // Discountable is returned unchanged.
        return original -> {
            var result = original;
            final var discounting = original.discounting();
            if (discounting instanceof Discounting.Discountable discountable) {
                for (final var operation : discountable.operationsAt(discountLevel)) {
                    result = divideDiscount(
                            operation,
                            discountingConfiguration,
                            moneyRounding
                    ).apply(result);
                }
            }
            return result;
        };
    }

    private static UnaryOperator<VoucherTransactionResult> divideDiscount(
            final DiscountExpression.Operation<? extends DiscountOrigin> discountingOperation,
            final DiscountingConfiguration discountingConfiguration,
            final MoneyRounding moneyRounding
    ) {
        // Wraps the transaction in a one-element stream to reuse the group collector in
        // non-exclusive mode. orElseThrow raises NoSuchElementException if the collector returns
        // an empty list.
        return original -> Stream
                .of(original)
                .collect(
                        divideAndApplyDiscounts(
                                discountingOperation,
                                false,
                                discountingConfiguration,
                                moneyRounding
                        )
                )
                .stream()
                .findFirst()
                .orElseThrow();
    }

    /**
     * Private, unlike the sale variant, so outside this class voucher transactions reach the
     * division only through divideDiscounts.
     */
    private static Collector<VoucherTransactionResult, ?, List<VoucherTransactionResult>> divideAndApplyDiscounts(
            final DiscountExpression.Operation<? extends DiscountOrigin> operation,
            final boolean exclusive,
            final DiscountingConfiguration discountingConfiguration,
            final MoneyRounding moneyRounding
    ) {
        return DISCOUNTING_DIVISION.divideAndApplyDiscounts(
                operation,
                exclusive,
                discountingConfiguration,
                moneyRounding
        );
    }

    /**
     * Configures the generic division for voucher transactions with the discountable value, the
     * discountable flag, the taxation rule, and the append and replace callbacks. It is read only
     * when those lambdas run.
     */
    static final DiscountingDivision<
            VoucherTransactionResult,
            DiscountOrigin,
            TaxDefinition
            > DISCOUNTING_DIVISION = new DiscountingDivision<>(
            item -> item::calculateDiscountableValue,
            VoucherTransactionResult::discountable,
            VoucherTransactionResult::taxationRule,
            item -> operation -> appendedDiscountOperation(operation).apply(item),
            item -> operation -> replacedDiscountOperation(operation).apply(item)
    );

    // Drops existing operations on the same discount level before appending the new one.
    static UnaryOperator<VoucherTransactionResult> replacedDiscountOperation(final DiscountExpression.Operation<DiscountOrigin> operation) {
        return original -> {
            // Removes all existing operations whose origin level matches the new one, then adds
            // the new operation last. For example, [A at level 1, B at level 3] replaced with C at
            // level 3 give [A, C].
            final var levelToExclude = operation.origin().level();
            return withDiscountingOperations(
                    Stream
                            .concat(
                                    original
                                            .discountingOperations()
                                            .stream()
                                            .filter(Predicate.not(op -> op.origin().level() == levelToExclude)),
                                    Stream.of(operation)
                            )
                            .toList()
            )
                    .apply(original);
        };
    }

    static UnaryOperator<VoucherTransactionResult> appendedDiscountOperation(final DiscountExpression.Operation<DiscountOrigin> operation) {
        // Appends with no duplicate check; the resulting list is unmodifiable.
        return original -> withDiscountingOperations(
                Stream
                        .concat(
                                original.discountingOperations().stream(),
                                Stream.of(operation)
                        )
                        .toList()
        ).apply(original);
    }

    static UnaryOperator<VoucherTransactionResult> calculateDiscount(
            final int maxLevel,
            final UnaryOperator<Decimal> moneyRounding
    ) {
        // Replaces the price with the transaction's discounted price up to maxLevel, keeping the
        // base, the taxation rule and the operations.
        return original -> withPrice(
                original.calculateDiscountedPrice(maxLevel, moneyRounding)
        )
                .apply(original);
    }
}
