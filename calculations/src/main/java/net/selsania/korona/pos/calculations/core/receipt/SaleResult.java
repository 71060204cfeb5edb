/*
 * Holds the calculated state of a single sale: its input Sale, effective quantity, resolved base
 * price, price sum, sector, tax rule, discount operations, tags and receipt text. The convenience
 * constructor builds the initial state from a Sale and its bundle quantity. defineBasePrice
 * resolves the price from manual, recalculatable, default and special-price sources. applyToBase
 * and returned convert results back into Sale inputs for recalculation or a return.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference;
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.product.Product;
import net.selsania.korona.pos.calculations.core.receipt.product.ProductOrigin;
import net.selsania.korona.pos.calculations.core.receipt.product.SaleBasePriceContext;
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition;
import net.selsania.korona.pos.calculations.core.receipt.tax.Taxation;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.DiscountedPrice;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

import org.jspecify.annotations.NonNull;

public record SaleResult(
        Sale base,
        Decimal quantity,
        BasePrice basePrice,
        PriceSum price,
        Sector sector,
        TaxExpression.Rule<@NonNull TaxDefinition> taxationRule,
        List<DiscountExpression.@NonNull Operation<@NonNull DiscountOrigin>> discountingOperations,
        Set<@NonNull TagReference> tags,
        String receiptText
) implements Identified {
    /**
     * Discount operations and tags are copied into unmodifiable collections; duplicate tags
     * collapse.
     */
    public SaleResult {
        Objects.requireNonNull(base);
        Objects.requireNonNull(quantity);
        Objects.requireNonNull(basePrice);
        Objects.requireNonNull(price);
        Objects.requireNonNull(sector);
        Objects.requireNonNull(taxationRule);
        discountingOperations = List.copyOf(discountingOperations);
        tags = Set.copyOf(tags);
        Objects.requireNonNull(receiptText);
    }

    /**
     * The effective quantity is the sale's bundle quantity times the parent bundle quantity; a
     * subproduct of 2 in a bundle of 3 gives 6. The price starts at zero with no tax rule or
     * discount operations. Tags are the union of product tags and manual tags.
     */
    public SaleResult(
            Sale base,
            Decimal parentQuantity,
            Pos pos
    ) {
        this(base,
                base.bundleQuantity().multiply(parentQuantity),
                base.basePrice(),
                PriceSum.ZERO,
                base.sectorSelection().sectorOf(base.product(), pos),
                new TaxExpression.Rule<>(),
                List.of(),
                Stream.concat(base.product().tags().stream(), base.manualTags().stream()).collect(Collectors.toSet()),
                base.commonReceiptText()
        );
    }

    public AssortmentReference assortment() {
        return product().assortment();
    }

    public OffsetDateTime bookingTime() {
        return base.bookingTime();
    }

    public Decimal bundleQuantity() {
        return base.bundleQuantity();
    }

    public DiscountedPrice<@NonNull DiscountOrigin> calculateDiscountableValue(
            int maxLevel,
            UnaryOperator<@NonNull Decimal> moneyRounding
    ) {
        return calculateDiscountedPrice(maxLevel, moneyRounding).discounted();
    }

    /**
     * Only discountable sales have their operations applied, up to maxLevel with the given
     * rounding. Others, including returns, keep the undiscounted price.
     */
    public PriceSum calculateDiscountedPrice(
            int maxLevel,
            UnaryOperator<@NonNull Decimal> moneyRounding
    ) {
        return discountable() ? price.calculateDiscount(discountingOperations, maxLevel, moneyRounding) : price;
    }

    public CommodityGroupReference commodityGroup() {
        return product().commodityGroup();
    }

    /**
     * A Manual price is used as is, and ManualPerUnit is scaled by the bundle quantity. Otherwise
     * a Recalculatable price is reset to its default, or a default is looked up through the
     * product origin, falling back to the current value when no price is found. A special price
     * from an accepted configuration for the quantity supplied by productQuantitySource replaces
     * that default only when it is cheaper.
     */
    public BasePrice.Defined defineBasePrice(
            ReceiptResult receiptContext,
            Predicate<@NonNull SpecialPriceConfigurationReference> acceptedConfiguration,
            Function<ProductReference, @NonNull Decimal> productQuantitySource
    ) {
        if (basePrice instanceof BasePrice.Manual manual) {
            return manual;
        } else if (basePrice instanceof BasePrice.ManualPerUnit manualPerUnit) {
            return manualPerUnit.define(bundleQuantity());
        } else {
            final BasePrice.Default defaultBasePrice = basePrice instanceof BasePrice.Recalculatable recalculatable ?
                    recalculatable.reset() :
                    new BasePrice.Default(productOrigin().basePriceBy(new SaleBasePriceContext(
                            bundleQuantity(),
                            bookingTime(),
                            productCode(),
                            receiptContext.priceGroup().reference(),
                            receiptContext.organizationalUnitPath()
                    )).orElse(basePrice.value()));

            final var product = product();

            return product.specialPrices().baseUnitPriceBy(
                            acceptedConfiguration,
                            productQuantitySource.apply(product.reference())
                    )
                    .filter(specialPrice -> specialPrice.isCheaperThan(defaultBasePrice.value()))
                    .<BasePrice.Defined>map(specialPrice -> specialPrice.toBasePrice(defaultBasePrice.value()))
                    .orElse(defaultBasePrice);
        }
    }

    /**
     * Keeps only those given texts that the product lists among its receipt info texts, in the
     * order they were given.
     */
    public List<InfoText.Defined> definedInfoTextsOf(Collection<? extends InfoText.Defined> infoTextResult) {
        return infoTextResult.stream()
                .filter(base.product().receiptInfoTexts()::contains)
                .<InfoText.Defined>map(Function.identity())
                .toList();
    }

    /**
     * Beyond the Sale-level rules, a negative quantity blocks discounting, so returns are never
     * discounted; a quantity of zero still allows it.
     */
    public boolean discountable() {
        return base.discountable() && quantity.signum() >= 0;
    }

    public Discounting discounting() {
        return base.discounting();
    }

    public boolean hasManualBasePrice() {
        return basePrice() instanceof BasePrice.Manual;
    }

    @Override
    public Object identifier() {
        return base.identifier();
    }

    public boolean isReturn() {
        return quantity.signum() < 0;
    }

    public Collection<@NonNull TagReference> manualTags() {
        return base.manualTags();
    }

    public Product product() {
        return base.product();
    }

    public String productCode() {
        return base.productCode();
    }

    public ProductOrigin productOrigin() {
        return base.productOrigin();
    }

    public Decimal productQuantity() {
        return quantity;
    }

    public SectorSelection sectorSelection() {
        return base.sectorSelection();
    }

    public Taxation taxation() {
        return base.taxation();
    }

    /**
     * The item total pairs the calculated price with the effective quantity, not the bundle
     * quantity.
     */
    public ItemTotal total() {
        return new ItemTotal(price, quantity);
    }

    public PriceSum unitPrice() {
        return price.unitPricePer(quantity);
    }

    /**
     * Both the base price and the calculated price must pass; validation stops at the first
     * failure.
     */
    public boolean validatePrice(Predicate<@NonNull Decimal> check) {
        return this.basePrice.validate(check) &&
                this.price.validate(check);
    }

    /**
     * Writes the calculated base price back into a Sale, keeping every other input component, so a
     * recalculation starts from the resolved price.
     */
    Sale applyToBase() {
        return new Sale(
                identifier(),
                productOrigin(),
                productCode(),
                basePrice(),
                bundleQuantity(),
                bookingTime(),
                discounting(),
                sectorSelection(),
                taxation(),
                manualTags()
        );
    }

    /**
     * The returned sale keeps this sale's base price and bundle quantity; the negative quantity is
     * set on the enclosing bundle. Its discounts and taxes are this sale's total scaled by the
     * multiplier and negated, then frozen as Fixed modes, which also makes the new sale
     * non-discountable.
     */
    Sale returned(Object newIdentifier, Decimal multiplier, OffsetDateTime newBookingTime) {
        final var priceSum = total().price().multiply(multiplier);

        return new Sale(
                newIdentifier,
                productOrigin(),
                productCode(),
                this.basePrice,
                bundleQuantity(),
                newBookingTime,
                new Discounting.Fixed(priceSum.discounts().stream().map(Arithmetic::negate).toList()),
                sectorSelection(),
                new Taxation.Fixed(priceSum.taxPayments().stream().map(Arithmetic::negate).toList()),
                manualTags()
        );
    }
}
