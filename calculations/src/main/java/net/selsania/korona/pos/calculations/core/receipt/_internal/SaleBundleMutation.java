/*
 * Operators on a SaleBundleResult that apply per-sale mutations from SaleMutation to every sale in
 * the bundle, or divide bundle-level discounts across those sales. The bundle stores its first
 * sale apart from its additional sales. mapSales and withSales handle them as one list and split
 * the result back into first sale and rest. These operators carry base and total over unchanged,
 * except calculateTotal, which recomputes the total from the sales.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference;
import net.selsania.korona.pos.calculations.core.receipt.ItemTotal;
import net.selsania.korona.pos.calculations.core.receipt.Localization;
import net.selsania.korona.pos.calculations.core.receipt.Pos;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt.Sale;
import net.selsania.korona.pos.calculations.core.receipt.SaleBundleResult;
import net.selsania.korona.pos.calculations.core.receipt.SaleResult;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.product.ProductOrigin;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

@SuppressWarnings("UtilityClass")
public final class SaleBundleMutation {

    private SaleBundleMutation() {}

    /**
     * Expands every sale into itself plus its auto-added subproducts, using the bundle's base
     * quantity. The expanded list then replaces the bundle's sales.
     */
    public static UnaryOperator<@NonNull SaleBundleResult> autoAddSubProducts(final Pos pos) {
        return b -> flatMapSales(SaleMutation.autoSubProducts(b.base().quantity(), pos)).apply(b);
    }

    /**
     * Only a sale whose origin is WithAutoSubproducts expands. The original comes first, then each
     * flattened subproduct for the bundle quantity as a new Sale with the same booking time. Every
     * other sale yields only itself.
     */
    static Stream<Sale> autoSubproductsOf(final Sale s) {
        return s.productOrigin() instanceof ProductOrigin.WithAutoSubproducts withAutoSubproducts
                ? Stream.concat(
                        Stream.of(s),
                        withAutoSubproducts.product().flattenSubProducts(s.bundleQuantity()).map(sub -> Sale.of(sub, sub, s.bookingTime()))
                )
                : Stream.of(s);
    }

    /**
     * Runs the per-sale discount calculation with the same maximum level and rounding on every
     * sale of the bundle.
     */
    public static UnaryOperator<@NonNull SaleBundleResult> calculateDiscounts(final int maxLevel, final UnaryOperator<@NonNull Decimal> moneyRounding) {
        return s -> mapSales(ListMutation.mapEach(SaleMutation.calculateDiscounts(maxLevel, moneyRounding))).apply(s);
    }

    public static UnaryOperator<@NonNull SaleBundleResult> calculateTotal() {
        // Sums the sale totals starting from ItemTotal.ZERO, the first sale included; the result
        // replaces the stored total.
        return s -> withTotal(s.sales().stream().map(SaleResult::total).reduce(ItemTotal.ZERO, Arithmetic::add)).apply(s);
    }

    public static UnaryOperator<@NonNull SaleBundleResult> defineBasePricesSimple(final ReceiptResult rc, final UnaryOperator<@NonNull Decimal> moneyRounding) {
        // Simple variant in which no special price configuration is accepted and every product's
        // quantity value is Decimal.ONE.
        return defineBasePrices(rc, c -> false, p -> Decimal.ONE, moneyRounding);
    }

    static UnaryOperator<@NonNull SaleBundleResult> defineBasePrices(
            final ReceiptResult rc,
            final Predicate<@NonNull SpecialPriceConfigurationReference> accptdSpcl,
            final Function<@NonNull ProductReference, @NonNull Decimal> qtyValue,
            final UnaryOperator<@NonNull Decimal> moneyRounding
    ) {
        // The bundle's own quantity is read from the result and passed to each sale's base price
        // definition.
        return s -> mapSales(ListMutation.mapEach(SaleMutation.defineBasePrice(rc, accptdSpcl, qtyValue, s.quantity(), moneyRounding))).apply(s);
    }

    public static UnaryOperator<@NonNull SaleBundleResult> divideDiscount(
            final DiscountExpression.Operation<? extends @NonNull DiscountOrigin> operation,
            final boolean exclusive,
            final DiscountingConfiguration discountingConfiguration,
            final MoneyRounding moneyRounding
    ) {
        // All sales, the first one included, go through a single collector, so the discount is
        // split over the whole bundle in one weighted division. The collected list then replaces
        // the sales.
        return b -> withSales(
                b.sales().stream()
                        .collect(SaleMutation.divideAndApplyDiscounts(
                                operation,
                                exclusive,
                                discountingConfiguration,
                                moneyRounding
                        ))
        ).apply(b);
    }

    public static UnaryOperator<@NonNull SaleBundleResult> divideDiscounts(
            final DiscountingConfiguration discountingConfiguration,
            final MoneyRounding moneyRounding,
            final int level
    ) {
        // First divides each sale's own discounts at this level. Then it divides each of the
        // bundle's manual operations at that level over all sales in turn, always additively, with
        // each division working on the previous result.
        return b -> {
            var result = mapSales(ListMutation.mapEach(SaleMutation.divideDiscounts(discountingConfiguration, moneyRounding, level))).apply(b);
            for (final var manualOp : b.discounting().operationsAt(level)) {
                result = divideDiscount(manualOp, false, discountingConfiguration, moneyRounding).apply(result);
            }
            return result;
        };
    }

    /**
     * Sale levels come first, then the bundle's own levels; duplicates are kept and the values are
     * not sorted.
     */
    static IntStream discountLevelsOf(final SaleBundleResult b) {
        return IntStream.concat(
                b.sales().stream().flatMapToInt(SaleMutation::discountLevelsOf),
                b.discounting().levels()
        );
    }

    static UnaryOperator<@NonNull SaleBundleResult> flatMapSales(
            final Function<@NonNull SaleResult, @NonNull Stream<@NonNull SaleResult>> mapping
    ) {
        return m -> mapSales(ListMutation.flatMapEach(mapping)).apply(m);
    }

    /**
     * Index 0 is always the bundle's first sale, followed by the additional sales in order.
     */
    public static Stream<ListMutation.@NonNull Indexed<@NonNull SaleResult>> indexedSalesOf(final SaleBundleResult saleBundle) {
        return ListMutation.indexedOf(saleBundle.sales());
    }

    public static UnaryOperator<@NonNull SaleBundleResult> localize(final Localization localization) {
        return s -> mapSales(ListMutation.mapEach(SaleMutation.localize(localization))).apply(s);
    }

    /**
     * Changes only the sale at the given position, where position 0 is the first sale; a position
     * outside the sales throws when the operator is applied.
     */
    static UnaryOperator<@NonNull SaleBundleResult> mapSaleAt(
            final int index,
            final UnaryOperator<@NonNull SaleResult> modification
    ) {
        return mapSales(ListMutation.mapAt(index, modification));
    }

    static UnaryOperator<@NonNull SaleBundleResult> mapSales(final UnaryOperator<@NonNull List<@NonNull SaleResult>> mapping) {
        return s -> withSales(mapping.apply(s.sales())).apply(s);
    }

    static UnaryOperator<@NonNull SaleBundleResult> withSales(final List<@NonNull SaleResult> newValue) {
        // The list must not be empty: element 0 becomes the first sale, and an empty list throws
        // IndexOutOfBoundsException from get(0). The rest is kept as a subList view backed by
        // newValue.
        return s -> new SaleBundleResult(s.base(), newValue.get(0), newValue.subList(1, newValue.size()), s.total());
    }

    /**
     * Only calculateTotal calls this, so it must run after sale changes for the total to reflect
     * them.
     */
    private static UnaryOperator<@NonNull SaleBundleResult> withTotal(final ItemTotal newValue) {
        return s -> new SaleBundleResult(s.base(), s.sale(), s.additionalSales(), newValue);
    }

    /**
     * Selects each sale's taxation rule for the given economic zone.
     */
    public static UnaryOperator<@NonNull SaleBundleResult> selectTaxationRules(final EconomicZoneReference economicZone) {
        return mapSales(ListMutation.mapEach(SaleMutation.selectTaxationRule(economicZone)));
    }
}
