/*
 * Sealed set of the ways a product can enter a sale. Each variant computes a base price for a
 * SaleBasePriceContext and exposes the underlying Product. The variants differ in where prices
 * come from and in whether the bundle quantity scales them.
 */
package net.selsania.korona.pos.calculations.core.receipt.product;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public sealed interface ProductOrigin extends Serializable permits Product, Subproduct.OfProduct,
    ProductOrigin.OfContainment, ProductOrigin.WithAutoSubproducts {

  Optional<@NonNull Decimal> basePriceBy(SaleBasePriceContext context);

  Product product();

  record OfContainment(
      Product product,
      ProductPriceList prices
  ) implements ProductOrigin {

    public OfContainment {
      Objects.requireNonNull(product);
      Objects.requireNonNull(prices);
    }

    @Override
    public Optional<@NonNull Decimal> basePriceBy(SaleBasePriceContext context) {
      // The containment's own price is used unscaled; only when none matches does it fall back to
      // the product's price times the bundle quantity, for example 2 times a bundle quantity of 3
      // giving 6.
      return prices.findPriceBy(context)
          .or(() -> product.prices().findPriceBy(context)
              .map(context.bundleQuantity()::multiply));
    }

  }

  record WithAutoSubproducts(Product product) implements ProductOrigin {

    public WithAutoSubproducts {
      Objects.requireNonNull(product);
    }

    @Override
    public Optional<@NonNull Decimal> basePriceBy(SaleBasePriceContext context) {
      // Pricing is exactly the wrapped product's pricing.
      return product.basePriceBy(context);
    }
  }

}
