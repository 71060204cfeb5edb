/*
 * One price entry with optional restrictions by organizational unit, price group and product code,
 * plus the moment from which it is valid. matches checks every restriction against a
 * SaleBasePriceContext. isProductCodePrice and isStorePrice feed the ranking in ProductPriceList.
 * An empty product code means there is no code restriction.
 */
package net.selsania.korona.pos.calculations.core.receipt.product;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference;
import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record ProductPrice(
    Maybe<@NonNull OrganizationalUnitReference> organizationalUnit,
    Maybe<@NonNull PriceGroupReference> priceGroup,
    String productCode,
    LocalDateTime validFrom,
    Decimal value
) implements Serializable {

  public ProductPrice {
    Objects.requireNonNull(organizationalUnit);
    Objects.requireNonNull(priceGroup);
    Objects.requireNonNull(productCode);
    Objects.requireNonNull(validFrom);
    Objects.requireNonNull(value);
  }

  public ProductPrice(OrganizationalUnitReference organizationalUnit, LocalDateTime validFrom, Decimal value) {
    // Store price: bound to one organizational unit, with no price group and no product code.
    this(Maybe.of(organizationalUnit), Maybe.empty(), "", validFrom, value);
  }

  public ProductPrice(PriceGroupReference priceGroup, String productCode, Decimal value) {
    // LocalDateTime.MIN as validFrom makes this product-code price valid for any booking time.
    this(Maybe.empty(), Maybe.of(priceGroup), productCode, LocalDateTime.MIN, value);
  }

  public ProductPrice(PriceGroupReference priceGroup, LocalDateTime validFrom, Decimal value) {
    this(Maybe.empty(), Maybe.of(priceGroup), "", validFrom, value);
  }

  public boolean isProductCodePrice() {
    // True for any non-empty code, and such prices rank above all others in
    // ProductPriceList.byOrderOf.
    return !productCode.isEmpty();
  }

  public boolean isStorePrice() {
    return !organizationalUnit.isEmpty();
  }

  public boolean matches(SaleBasePriceContext context) {
    // Each restriction is either absent or satisfied: the unit must appear in the context's
    // organizational unit path, the price group and the product code must be equal, and validFrom
    // must not be after the booking time. A price that starts exactly at the booking time counts
    // as valid; toLocalDateTime drops the offset rather than converting it.
    return (organizationalUnit.isEmpty() || organizationalUnit.stream()
        .anyMatch(context.organizationalUnitPath()::contains))
        && (priceGroup.isEmpty() || priceGroup.stream()
            .anyMatch(context.priceGroup()::equals))
        && (productCode.isEmpty() || context.productCode().equals(productCode))
        && !validFrom.isAfter(context.bookingTime().toLocalDateTime());
  }

}
