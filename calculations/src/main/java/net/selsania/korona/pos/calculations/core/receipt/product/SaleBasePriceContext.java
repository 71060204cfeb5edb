/*
 * Everything a base-price lookup needs about the sale: the bundle quantity multiplier, the booking
 * time, the product code, the price group and the organizational unit path. All fields are
 * required. matches lets a ProductPriceList filter prices with a method reference, and
 * storePriceOrder supplies one ranking key.
 */
package net.selsania.korona.pos.calculations.core.receipt.product;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.function.ToIntFunction;

import net.selsania.korona.pos.calculations.core.masterdata.HierarchyPath;
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference;
import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record SaleBasePriceContext(
    Decimal bundleQuantity,
    OffsetDateTime bookingTime,
    String productCode,
    PriceGroupReference priceGroup,
    HierarchyPath<@NonNull OrganizationalUnitReference> organizationalUnitPath
) implements Serializable {

  public SaleBasePriceContext {
    Objects.requireNonNull(bundleQuantity);
    Objects.requireNonNull(bookingTime);
    Objects.requireNonNull(productCode);
    Objects.requireNonNull(priceGroup);
    Objects.requireNonNull(organizationalUnitPath);
  }

  public boolean matches(ProductPrice price) {
    // Delegates to ProductPrice.matches so that the matching rules stay in one place.
    return price.matches(this);
  }

  public ToIntFunction<ProductPrice> storePriceOrder() {
    // Ranks a price by where its organizational unit sits in the path; prices without a unit get
    // -1, which places them after any store price with a non-negative index.
    return price -> price.organizationalUnit()
        .map(organizationalUnitPath::indexOf)
        .orElse(-1);
  }

}
