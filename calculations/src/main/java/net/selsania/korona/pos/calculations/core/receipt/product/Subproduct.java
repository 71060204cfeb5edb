/*
 * Components of a product: either a concrete product with a quantity and its own prices, or a
 * selection by tag with a quantity. OfProduct is also a ProductOrigin priced from its own list,
 * and flatten expands nested product hierarchies with multiplied quantities.
 */
package net.selsania.korona.pos.calculations.core.receipt.product;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public sealed interface Subproduct extends Serializable {

  record OfProduct(
      Product product,
      Decimal quantity,
      ProductPriceList prices
  ) implements Subproduct, ProductOrigin {

    public OfProduct {
      Objects.requireNonNull(product);
      Objects.requireNonNull(quantity);
      Objects.requireNonNull(prices);
    }

    @Override
    public Optional<@NonNull Decimal> basePriceBy(SaleBasePriceContext context) {
      // Unlike OfContainment there is no fallback to the product's prices, so no matching
      // subproduct price gives empty.
      return prices.findPriceBy(context)
          .map(context.bundleQuantity()::multiply);
    }

    /**
     * Returns this subproduct with its quantity scaled, followed depth-first by its product's
     * nested product subproducts scaled by that result. For example quantity 2 with base 3 gives
     * 6, and a child with quantity 4 then gives 24.
     */
    Stream<Subproduct.@NonNull OfProduct> flatten(Decimal baseQuantity) {
      var newQuantity = quantity.multiply(baseQuantity);
      return Stream.concat(
          Stream.of(new Subproduct.OfProduct(product, newQuantity, prices)),
          product.subProducts().stream()
              .flatMap(sub -> sub instanceof Subproduct.OfProduct normal
                  ? normal.flatten(newQuantity)
                  : Stream.empty()));
    }

  }

  record OfSelectionByTag(
      TagReference tag,
      Decimal quantity
  ) implements Subproduct {

    public OfSelectionByTag {
      Objects.requireNonNull(tag);
      Objects.requireNonNull(quantity);
    }

  }

}
