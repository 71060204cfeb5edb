/*
 * Describes one product line as entered on a receipt: which product and origin, the code, base
 * price, quantity within its bundle, booking time, and the discounting, sector and taxation modes
 * plus manual tags. The factory sets the default modes for a freshly scanned product. The
 * package-private helpers decide discount eligibility and receipt text for SaleResult.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.product.Product;
import net.selsania.korona.pos.calculations.core.receipt.product.ProductDescription;
import net.selsania.korona.pos.calculations.core.receipt.product.ProductOrigin;
import net.selsania.korona.pos.calculations.core.receipt.product.Subproduct;
import net.selsania.korona.pos.calculations.core.receipt.tax.Taxation;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record Sale(
        Object identifier,
        ProductOrigin productOrigin,
        String productCode,
        BasePrice basePrice,
        Decimal bundleQuantity,
        OffsetDateTime bookingTime,
        Discounting discounting,
        SectorSelection sectorSelection,
        Taxation taxation,
        Collection<@NonNull TagReference> manualTags
) implements Identified {

    /**
     * Apart from the null checks, manualTags is copied into an unmodifiable set, so duplicate tags
     * collapse and input order is lost.
     */
    public Sale {
        Objects.requireNonNull(identifier);
        Objects.requireNonNull(productOrigin);
        Objects.requireNonNull(productCode);
        Objects.requireNonNull(basePrice);
        Objects.requireNonNull(bundleQuantity);
        Objects.requireNonNull(bookingTime);
        Objects.requireNonNull(discounting);
        Objects.requireNonNull(sectorSelection);
        Objects.requireNonNull(taxation);
        manualTags = Set.copyOf(manualTags);
    }

    public Product product() {
        return productOrigin().product();
    }

    /**
     * The product code comes from the product reference number. A subproduct origin carries its
     * own quantity per bundle, while any other origin counts as one. The base price starts
     * undefined, to be resolved later, and all modes start at their defaults.
     */
    public static Sale of(ProductOrigin productOrigin, Object identifier, OffsetDateTime bookingTime) {
        return new Sale(
                identifier,
                productOrigin,
                productOrigin.product().reference().number(),
                new BasePrice.Undefined(),
                productOrigin instanceof Subproduct.OfProduct subproduct ? subproduct.quantity() : Decimal.ONE,
                bookingTime,
                new Discounting.Discountable(),
                new SectorSelection.Default(),
                new Taxation.Default(),
                Set.of()
        );
    }

    /**
     * A sale can receive discounts only if the product allows it and both modes are still the
     * defaults. A Fixed discounting or Fixed taxation, as produced for returns, therefore makes it
     * non-discountable.
     */
    boolean discountable() {
        return product().discountable() &&
                discounting instanceof Discounting.Discountable &&
                taxation instanceof Taxation.Default;
    }

    /**
     * Prefers the product's RECEIPT_TEXT description and falls back to the product reference name
     * when none is found.
     */
    String commonReceiptText() {
        return product().descriptions()
                .findText(ProductDescription.Type.RECEIPT_TEXT)
                .orElseGet(() -> product().reference().name());
    }
}
