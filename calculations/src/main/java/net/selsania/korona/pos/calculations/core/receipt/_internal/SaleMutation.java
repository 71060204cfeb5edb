/*
 * Builds copy-on-write transformations of a sale line (SaleResult) that callers chain to price a
 * receipt item. Each public or package step returns a UnaryOperator that reads the incoming result
 * and builds a new one in which one or two components are replaced and all others are copied
 * across. Discount handling runs in a fixed path: discountLevelsOf gives the levels,
 * divideDiscounts walks the operations at one level, and each operation goes through the shared
 * DISCOUNTING_DIVISION collector. That collector calls back into appendedDiscountOperation or
 * replacedDiscountOperation to record the operation on the sale. The class holds no mutable state;
 * DISCOUNTING_DIVISION is its only shared value.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference;
import net.selsania.korona.pos.calculations.core.receipt.BasePrice;
import net.selsania.korona.pos.calculations.core.receipt.Localization;
import net.selsania.korona.pos.calculations.core.receipt.Pos;
import net.selsania.korona.pos.calculations.core.receipt.PriceSum;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt.Sale;
import net.selsania.korona.pos.calculations.core.receipt.SaleResult;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.product.ProductDescription;
import net.selsania.korona.pos.calculations.core.receipt.product.ProductOrigin;
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.RoundingResult;
import net.selsania.korona.pos.utils.money.TaxedPrice;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

public final class SaleMutation {

    /**
     * All members are static, so the private constructor only stops the class from being
     * instantiated.
     */
    private SaleMutation() {
        super();
    }

    /**
     * Chooses how a new discount operation is recorded. Suppose the existing operations are at
     * levels 1 and 2 and the new one is at level 2. With exclusive set, the result is [level 1,
     * new] because the old level-2 entry is dropped. Without it, the result is [level 1, level 2,
     * new].
     */
    public static UnaryOperator<SaleResult> withDiscountOperation(final DiscountExpression.Operation<DiscountOrigin> operation, final boolean exclusive) {
        return exclusive ? replacedDiscountOperation(operation) : appendedDiscountOperation(operation);
    }

    /**
     * Replaces only the taxed part of the current PriceSum through withTaxed, so the other parts
     * of the price are kept.
     */
    static UnaryOperator<SaleResult> withTaxedPrice(final TaxedPrice<TaxDefinition> value) {
        return original -> withPrice(original.price().withTaxed(value)).apply(original);
    }

    /**
     * Replaces the base price and the price in a single copy, so a result never pairs a new base
     * price with a price computed from the old one.
     */
    private static UnaryOperator<SaleResult> withBasePriceAndPrice(final BasePrice.Defined newBasePrice, final PriceSum newPrice) {
        return original -> new SaleResult(
                original.base(),
                original.quantity(),
                newBasePrice,
                newPrice,
                original.sector(),
                original.taxationRule(),
                original.discountingOperations(),
                original.tags(),
                original.receiptText()
        );
    }

    /**
     * The given list replaces the whole operation list. Callers build it from the existing list
     * when they want to keep earlier operations.
     */
    private static UnaryOperator<SaleResult> withDiscountingOperations(final List<DiscountExpression.Operation<DiscountOrigin>> newValue) {
        return original -> new SaleResult(
                original.base(),
                original.quantity(),
                original.basePrice(),
                original.price(),
                original.sector(),
                original.taxationRule(),
                newValue,
                original.tags(),
                original.receiptText());
    }

    private static UnaryOperator<SaleResult> withPrice(final PriceSum newValue) {
        return original -> new SaleResult(
                original.base(),
                original.quantity(),
                original.basePrice(),
                newValue,
                original.sector(),
                original.taxationRule(),
                original.discountingOperations(),
                original.tags(),
                original.receiptText()
        );
    }

    private static UnaryOperator<SaleResult> withProductOrigin(final ProductOrigin newValue) {
        return original -> new SaleResult(
                original.base(),
                original.quantity(),
                original.basePrice(),
                original.price(),
                original.sector(),
                original.taxationRule(),
                original.discountingOperations(),
                original.tags(),
                original.receiptText()
        );
    }

    /**
     * Copy helper for the receipt text. The eight other components are carried over unchanged.
     */
    private static UnaryOperator<SaleResult> withReceiptText(final String newValue) {
        return original -> new SaleResult(
                original.base(),
                original.quantity(),
                original.basePrice(),
                original.price(),
                original.sector(),
                original.taxationRule(),
                original.discountingOperations(),
                original.tags(),
                newValue
        );
    }

    private static UnaryOperator<SaleResult> withTaxationRule(final TaxExpression.Rule<TaxDefinition> newValue) {
        return original -> new SaleResult(
                original.base(),
                original.quantity(),
                original.basePrice(),
                original.price(),
                original.sector(),
                newValue,
                original.discountingOperations(),
                original.tags(),
                original.receiptText()
        );
    }

    /**
     * Derives the taxation rule from the sale's sector sales taxes, evaluated at the sale's own
     * booking time for the given economic zone. It overwrites whatever rule the sale held before.
     */
    static UnaryOperator<SaleResult> selectTaxationRule(final EconomicZoneReference economicZone) {
        return original -> withTaxationRule(
                original
                        .sector()
                        .salesTaxes()
                        .toTaxationRule(
                                original.bookingTime(),
                                economicZone
                        )
        ).apply(original);
    }

    /**
     * Looks up the product's receipt-text description for the localization. When none exists, the
     * current receipt text is kept, so the step never clears the text.
     */
    static UnaryOperator<SaleResult> localize(final Localization localization) {
        return original -> withReceiptText(
                original
                        .product()
                        .descriptions()
                        .findText(ProductDescription.Type.RECEIPT_TEXT, localization)
                        .orElse(original.receiptText())
        ).apply(original);
    }

    static UnaryOperator<SaleResult> defineBasePrice(
            final ReceiptResult receiptContext,
            final Predicate<SpecialPriceConfigurationReference> acceptedConfiguration,
            final Function<ProductReference, Decimal> productQuantitySource,
            final Decimal parentQuantity,
            final UnaryOperator<Decimal> moneyRounding
    ) {
        // The sale itself resolves its base price from the receipt context, the accepted
        // special-price configurations and the per-product quantity source. This step only turns
        // that base price into a price.
        return original -> {
            final var definedBasePrice = original.defineBasePrice(
                    receiptContext,
                    acceptedConfiguration,
                    productQuantitySource
            );
            // The new price is the base value times parentQuantity, rounded with moneyRounding;
            // RoundingResult keeps the exact and the rounded value. For example, a base value of
            // 2.50 with a parent quantity of 3 gives an exact value of 7.50 before rounding. The
            // current discounting and taxation are carried into the new PriceSum.
            return withBasePriceAndPrice(definedBasePrice, new PriceSum(
                    RoundingResult.round(
                            definedBasePrice.value().multiply(parentQuantity),
                            moneyRounding
                    ),
                    original.discounting(),
                    original.taxation()
            )).apply(original);
        };
    }

    /**
     * Meant for flatMap. A sale whose product origin carries auto-subproducts yields itself first,
     * followed by one new SaleResult per flattened subproduct for its bundle quantity. Each
     * subproduct sale is built from Sale.of(sub, sub, bookingTime), so it shares the parent's
     * booking time, and it is given the passed parentQuantity and pos. Any other sale yields only
     * itself.
     */
    static Function<SaleResult, Stream<SaleResult>> autoSubProducts(final Decimal parentQuantity, final Pos pos) {
        return sale -> sale.productOrigin() instanceof ProductOrigin.WithAutoSubproducts withAutoSubproducts ?
                Stream.concat(
                        Stream.of(sale),
                        withAutoSubproducts
                                .product()
                                .flattenSubProducts(sale.bundleQuantity())
                                .map(sub -> new SaleResult(
                                        Sale.of(sub, sub, sale.bookingTime()),
                                        parentQuantity,
                                        pos
                                ))
                )
                :
                Stream.of(sale);
    }

    /**
     * A sale that is not Discountable yields no levels, so a loop over levels never touches it.
     */
    static IntStream discountLevelsOf(final SaleResult sale) {
        return sale.discounting() instanceof Discounting.Discountable discountable ?
                discountable.levels()
                :
                IntStream.empty();
    }

    static UnaryOperator<SaleResult> divideDiscounts(
            final DiscountingConfiguration discountingConfiguration,
            final MoneyRounding moneyRounding,
            final int discountLevel
    ) {
        // Operations are applied one after another, and each receives the result of the previous
        // one, so later operations see the changes made by earlier ones. A sale that is not
        // Discountable is returned unchanged.
        return original -> {
            var result = original;
            final var discounting = original.discounting();
            if (discounting instanceof Discounting.Discountable discountable) {
                // The operations are taken from the original sale's discounting, not from the
                // intermediate results built inside this loop.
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

    private static UnaryOperator<SaleResult> divideDiscount(
            final DiscountExpression.Operation<? extends DiscountOrigin> discountingOperation,
            final DiscountingConfiguration discountingConfiguration,
            final MoneyRounding moneyRounding
    ) {
        // Wraps the single sale in a one-element stream so that it can reuse the group collector,
        // always in non-exclusive mode, and then takes the first result. orElseThrow raises
        // NoSuchElementException if the collector returns an empty list.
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
     * Thin delegate to the shared division instance, so sales are divided with the callbacks
     * configured below.
     */
    static Collector<SaleResult, ?, List<SaleResult>> divideAndApplyDiscounts(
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
     * Replaces the price with the sale's own discounted price, computed over levels up to maxLevel
     * and rounded with moneyRounding.
     */
    static UnaryOperator<SaleResult> calculateDiscounts(
            final int maxLevel,
            final UnaryOperator<Decimal> moneyRounding
    ) {
        return original -> withPrice(
                original.calculateDiscountedPrice(maxLevel, moneyRounding)
        )
                .apply(original);
    }

    /**
     * Configures the generic discount division for sales. It is given a function for each sale's
     * discountable value, the discountable flag, the taxation rule, and two callbacks that record
     * an operation by appending it or by replacing operations on the same level. The field is
     * declared after the methods, but it is only read when those lambdas run, which happens after
     * class initialization.
     */
    static final DiscountingDivision<
            SaleResult,
            DiscountOrigin,
            TaxDefinition
            > DISCOUNTING_DIVISION = new DiscountingDivision<>(
            item -> item::calculateDiscountableValue,
            SaleResult::discountable,
            SaleResult::taxationRule,
            item -> operation -> appendedDiscountOperation(operation).apply(item),
            item -> operation -> replacedDiscountOperation(operation).apply(item)
    );

    // Drops existing operations on the same discount level before appending the new one.
    static UnaryOperator<SaleResult> replacedDiscountOperation(final DiscountExpression.Operation<DiscountOrigin> operation) {
        return original -> {
            // Every existing operation whose origin level equals the new one's is removed,
            // including duplicates, and the new operation goes last. For example, operations [A at
            // level 1, B at level 2, C at level 2] replaced with D at level 2 give [A, D].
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

    /**
     * Appends with no duplicate check, so recording the same operation twice keeps both copies.
     * toList yields an unmodifiable list.
     */
    static UnaryOperator<SaleResult> appendedDiscountOperation(final DiscountExpression.Operation<DiscountOrigin> operation) {
        return original -> withDiscountingOperations(
                Stream
                        .concat(
                                original.discountingOperations().stream(),
                                Stream.of(operation)
                        )
                        .toList()
        ).apply(original);
    }
}
