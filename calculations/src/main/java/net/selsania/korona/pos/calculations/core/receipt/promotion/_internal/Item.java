/*
 * Models what a promotion can select on a receipt as items with a quantity and a price: a whole
 * sale bundle, one sale inside a bundle, or a coupon. The static factories walk the receipt's
 * bundles and coupons and store each one's index, so that a SaleItem can later turn a discount
 * operation into a receipt mutation at the same position. Sale prices are read as discounted sums,
 * optionally counting only discounts up to a given level. Callers dispatch on the three kinds
 * through mapType and replace quantity and price only through withQuantityAndPrice, which keeps
 * the receipt references and indices.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion._internal;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.receipt.PriceSum;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt.SaleBundleResult;
import net.selsania.korona.pos.calculations.core.receipt.SaleResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ListMutation;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;
import net.selsania.korona.pos.calculations.core.receipt._internal.SaleBundleMutation;
import net.selsania.korona.pos.calculations.core.receipt._internal.SaleMutation;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon;
import net.selsania.korona.pos.calculations.core.receipt.promotion.ItemSelectionSet;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

public sealed interface Item extends Serializable permits Item.SaleItem, Item.OfCoupon {

    Decimal price();

    Decimal quantity();

    default Decimal unitPrice() {
        // Divides price by quantity through QuantityAndPrice, which uses
        // Arithmetic.safeDivisionBy, so a zero quantity is handled by that helper.
        return new QuantityAndPrice(quantity(), price()).unitPrice();
    }

    /**
     * Coupons match only external-coupon-number criteria; sales match commodity group, product,
     * sector or tag criteria and never coupon numbers.
     */
    boolean matches(ItemSelectionSet.ItemCriterion criterion);

    <T> @NonNull T mapType(Function<@NonNull OfSaleBundle, @NonNull T> saleBundleMapping, Function<@NonNull OfSale, @NonNull T> saleMapping, Function<@NonNull OfCoupon, @NonNull T> couponMapping);

    /**
     * Returns a copy of the same kind with the new values; everything else stays, including
     * indices and a coupon's credit balance.
     */
    Item withQuantityAndPrice(Decimal newQuantity, Decimal newPrice);

    static Stream<@NonNull OfCoupon> couponsOf(ReceiptResult receipt) {
        var coupons = receipt.coupons();
        // Each coupon gets its position in receipt.coupons() as couponIndex, with quantity one and
        // price zero from the two-argument constructor.
        return IntStream.range(0, coupons.size())
                .mapToObj(index -> new OfCoupon(coupons.get(index), index));
    }

    static Stream<@NonNull Item> itemsOf(ReceiptResult receipt) {
        // Integer.MAX_VALUE means no level filter, so priceAt takes the full discounted price.
        return itemsOf(receipt, Integer.MAX_VALUE);
    }

    static Stream<@NonNull Item> itemsOf(ReceiptResult receipt, int maxDiscountLevel) {
        return Stream.concat(
                salesOf(receipt, maxDiscountLevel),
                couponsOf(receipt)
        );
    }

    static Stream<@NonNull Item> notNegativeItemsOf(ReceiptResult receipt, int maxDiscountLevel) {
        // Drops sale items with negative quantity and keeps zero quantities; coupons are not
        // filtered.
        return Stream.concat(
                salesOf(receipt, maxDiscountLevel).filter(item -> item.quantity().signum() >= 0),
                couponsOf(receipt)
        );
    }

    static Stream<@NonNull SaleItem> salesOf(ReceiptResult receipt, int maxDiscountLevel) {
        // Pairs each bundle with its index in receipt.saleBundles(), so that items can address
        // their bundle later.
        return ListMutation.indexedOf(receipt.saleBundles())
                .flatMap(indexedSaleBundle -> mapToSaleItem(indexedSaleBundle.index(), indexedSaleBundle.value(), maxDiscountLevel));
    }

    private static Stream<@NonNull SaleItem> mapToSaleItem(int saleBundleIndex, SaleBundleResult saleBundle, int maxDiscountLevel) {
        // When the product of the bundle's sale has independentSubArticleDiscounts, each sale
        // becomes its own OfSale carrying the bundle index and the sale index. Otherwise the
        // bundle is a single OfSaleBundle priced from its total.
        return saleBundle.sale().product().independentSubArticleDiscounts()
                ? SaleBundleMutation.indexedSalesOf(saleBundle)
                .map(indexedSale -> new OfSale(indexedSale.value(), saleBundleIndex, indexedSale.index(), maxDiscountLevel))
                : Stream.of(new OfSaleBundle(saleBundle, saleBundleIndex, maxDiscountLevel));
    }

    /**
     * Items from sales, which can turn a discount operation into a receipt change at their stored
     * position.
     */
    sealed interface SaleItem extends Item permits Item.OfSaleBundle, Item.OfSale {

        UnaryOperator<@NonNull ReceiptResult> toReceiptMod(DiscountExpression.Operation<@NonNull DiscountOrigin> operation, boolean exclusive, DiscountingConfiguration configuration, MoneyRounding rounding);
    }

    /**
     * Quantity and price start from the bundle but can be replaced through withQuantityAndPrice,
     * for example when QuantityAndPrice.applyTo writes a split-off part back.
     */
    record OfSaleBundle(SaleBundleResult saleBundle, int saleBundleIndex, Decimal quantity, Decimal price) implements SaleItem {

        public OfSaleBundle {
            Objects.requireNonNull(saleBundle);
            Objects.requireNonNull(quantity);
            Objects.requireNonNull(price);
        }

        public OfSaleBundle(SaleBundleResult saleBundle, int saleBundleIndex, int maxDiscountLevel) {
            // Price is the total that SaleBundleMutation.calculateTotal computes for the bundle,
            // read through priceAt at the given level.
            this(saleBundle, saleBundleIndex, saleBundle.quantity(), priceAt(SaleBundleMutation.calculateTotal().apply(saleBundle).total().price(), maxDiscountLevel));
        }

        @Override
        public boolean matches(ItemSelectionSet.ItemCriterion criterion) {
            // Criteria are checked against the bundle's sale only.
            return Item.matches(saleBundle.sale(), criterion);
        }

        @Override
        public <T> @NonNull T mapType(Function<@NonNull OfSaleBundle, @NonNull T> saleBundleMapping, Function<@NonNull OfSale, @NonNull T> saleMapping, Function<@NonNull OfCoupon, @NonNull T> couponMapping) {
            return saleBundleMapping.apply(this);
        }

        @Override
        public OfSaleBundle withQuantityAndPrice(Decimal newQuantity, Decimal newPrice) {
            return new OfSaleBundle(saleBundle, saleBundleIndex, newQuantity, newPrice);
        }

        @Override
        public UnaryOperator<@NonNull ReceiptResult> toReceiptMod(DiscountExpression.Operation<@NonNull DiscountOrigin> operation, boolean exclusive, DiscountingConfiguration configuration, MoneyRounding rounding) {
            // Divides the discount over the bundle at saleBundleIndex, so that index must still
            // refer to the same bundle in the receipt the operator is applied to.
            return ReceiptMutation.mapSaleBundleAt(saleBundleIndex, SaleBundleMutation.divideDiscount(operation, exclusive, configuration, rounding));
        }
    }

    /**
     * One sale inside a bundle, addressed by its bundle index together with its index within that
     * bundle.
     */
    record OfSale(SaleResult sale, int saleBundleIndex, int saleIndex, Decimal quantity, Decimal price) implements SaleItem {

        public OfSale {
            Objects.requireNonNull(sale);
            Objects.requireNonNull(quantity);
            Objects.requireNonNull(price);
        }

        public OfSale(SaleResult sale, int saleBundleIndex, int saleIndex, int maxDiscountLevel) {
            // Price is the sale's own price read through priceAt at the given level.
            this(sale, saleBundleIndex, saleIndex, sale.quantity(), priceAt(sale.price(), maxDiscountLevel));
        }

        @Override
        public OfSale withQuantityAndPrice(Decimal newQuantity, Decimal newPrice) {
            return new OfSale(sale, saleBundleIndex, saleIndex, newQuantity, newPrice);
        }

        @Override
        public boolean matches(ItemSelectionSet.ItemCriterion criterion) {
            return Item.matches(sale, criterion);
        }

        @Override
        public <T> @NonNull T mapType(Function<@NonNull OfSaleBundle, @NonNull T> saleBundleMapping, Function<@NonNull OfSale, @NonNull T> saleMapping, Function<@NonNull OfCoupon, @NonNull T> couponMapping) {
            return saleMapping.apply(this);
        }

        @Override
        public UnaryOperator<@NonNull ReceiptResult> toReceiptMod(DiscountExpression.Operation<@NonNull DiscountOrigin> operation, boolean exclusive, DiscountingConfiguration configuration, MoneyRounding rounding) {
            // Changes only this one sale through SaleMutation.withDiscountOperation; configuration
            // and rounding are not used here, unlike in the bundle variant.
            return ReceiptMutation.mapSaleAt(saleBundleIndex, saleIndex, SaleMutation.withDiscountOperation(operation, exclusive));
        }
    }

    /**
     * A coupon as an item. discountCreditBalance is held apart from price, survives
     * withQuantityAndPrice, and changes only through withDiscountCreditBalance.
     */
    record OfCoupon(
            Coupon coupon,
            int couponIndex,
            Decimal quantity,
            Decimal price,
            Decimal discountCreditBalance) implements Item {

        public OfCoupon {
            Objects.requireNonNull(coupon);
            Objects.requireNonNull(quantity);
            Objects.requireNonNull(price);
            Objects.requireNonNull(discountCreditBalance);
        }

        public OfCoupon(Coupon coupon, int couponIndex) {
            // Coupons enter with quantity one and price zero, so they add nothing to price sums.
            // Only an external coupon can bring a credit balance, and an absent one becomes zero.
            this(coupon, couponIndex, Decimal.ONE, Decimal.ZERO, coupon instanceof Coupon.ExternalCoupon externalCoupon
                    ? externalCoupon.discountCreditBalance().orElse(Decimal.ZERO)
                    : Decimal.ZERO);
        }

        @Override
        public OfCoupon withQuantityAndPrice(Decimal newQuantity, Decimal newPrice) {
            return new OfCoupon(coupon, couponIndex, newQuantity, newPrice, discountCreditBalance);
        }

        @Override
        public boolean matches(ItemSelectionSet.ItemCriterion criterion) {
            // The handlers come in the same order as in the sale version below: commodity groups,
            // products, sectors, tags and external coupon numbers. A coupon can match only the
            // last.
            return criterion.match(
                    __ -> false,
                    __ -> false,
                    __ -> false,
                    __ -> false,
                    ofExternalCouponNumbers -> coupon instanceof Coupon.ExternalCoupon externalCoupon
                            && ofExternalCouponNumbers.contains(externalCoupon.number())
            );
        }

        boolean isPartOfDiscountCreditBalanceGroup(Set<@NonNull String> group) {
            // Membership is decided by coupon number for any coupon type, not only external ones.
            return group.contains(coupon.number());
        }

        Item.OfCoupon withDiscountCreditBalance(Decimal newDiscountCreditBalance) {
            // Only the balance changes; quantity, price and index are kept.
            return new OfCoupon(coupon, couponIndex, quantity, price, newDiscountCreditBalance);
        }

        @Override
        public <T> @NonNull T mapType(Function<@NonNull OfSaleBundle, @NonNull T> saleBundleMapping, Function<@NonNull OfSale, @NonNull T> saleMapping, Function<@NonNull OfCoupon, @NonNull T> couponMapping) {
            return couponMapping.apply(this);
        }
    }

    private static boolean matches(SaleResult sale, ItemSelectionSet.ItemCriterion criterion) {
        // A sale never matches an external-coupon-number criterion.
        return criterion.match(
                ofCommodityGroups -> ofCommodityGroups.contains(sale.commodityGroup()),
                ofProducts -> ofProducts.contains(sale.product().reference()),
                ofSectors -> ofSectors.contains(sale.sector().reference()),
                ofTags -> ofTags.contains(sale.tags()),
                __ -> false
        );
    }

    private static Decimal priceAt(PriceSum price, int maxDiscountLevel) {
        // Integer.MAX_VALUE skips the filter. Any other level counts only discounts whose origin
        // level is at most that value; for example, level 1 keeps discounts of levels 0 and 1 and
        // ignores level 2.
        return maxDiscountLevel == Integer.MAX_VALUE
                ? price.discounted().value()
                : price.discounted(origin -> origin.level() <= maxDiscountLevel).value();
    }

}
