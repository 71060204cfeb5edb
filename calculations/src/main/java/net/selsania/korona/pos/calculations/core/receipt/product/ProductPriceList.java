/*
 * Immutable list of candidate prices for a product. findPriceBy keeps the entries that match the
 * sale context and ranks them with byOrderOf. It returns the value of the top one, or empty when
 * none matches.
 */
package net.selsania.korona.pos.calculations.core.receipt.product;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record ProductPriceList(
    Collection<@NonNull ProductPrice> prices
) implements Serializable {

  public static final ProductPriceList EMPTY = new ProductPriceList();

  public ProductPriceList {
    prices = List.copyOf(prices);
  }

  public ProductPriceList(@NonNull ProductPrice... prices) {
    this(List.of(prices));
  }

  public Optional<@NonNull Decimal> findPriceBy(SaleBasePriceContext context) {
    return prices.stream()
        .filter(context::matches)
        .sorted(byOrderOf(context))
        .findFirst()
        .map(ProductPrice::value);
  }

  static Comparator<@NonNull ProductPrice> byOrderOf(SaleBasePriceContext context) {
    // Because reversed() applies to the whole chain, the order is descending: product-code prices
    // first, then store prices, then the higher index in the unit path, then the latest validFrom.
    // For example, store prices at path index 0 and index 2 resolve to the index 2 one.
    return Comparator.comparing(ProductPrice::isProductCodePrice)
        .thenComparing(ProductPrice::isStorePrice)
        .thenComparingInt(context.storePriceOrder())
        .thenComparing(ProductPrice::validFrom)
        .reversed();
  }

}
