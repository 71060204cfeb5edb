/*
 * Immutable product master data used in receipt price calculations. The canonical constructor
 * rejects null required fields and copies every collection into an unmodifiable one, while the
 * one-argument constructor fills all fields except the reference with "none" references, false
 * flags and empty lists. As a ProductOrigin, a product prices itself from its own price list,
 * scaled by the context's bundle quantity. It can also expand nested product subproducts into one
 * flat stream whose quantities are multiplied level by level.
 */
package net.selsania.korona.pos.calculations.core.receipt.product;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference;
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference;
import net.selsania.korona.pos.calculations.core.masterdata.MasterDataObjectReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.SectorReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.receipt.InfoText;
import net.selsania.korona.pos.calculations.core.receipt.MasterDataObject;
import net.selsania.korona.pos.calculations.core.receipt.Sector;
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPriceList;
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationRequirement;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record Product(
    ProductReference reference,
    CommodityGroupReference commodityGroup,
    AssortmentReference assortment,
    Sector sector,
    Sector alternativeSector,
    boolean discountable,
    boolean independentSubArticleDiscounts,
    ProductPriceList prices,
    List<@NonNull Subproduct> subProducts,
    SpecialPriceList specialPrices,
    ProductDescriptionList descriptions,
    Collection<@NonNull VerificationRequirement<@NonNull ?>> verificationRequirements,
    Collection<@NonNull TagReference> tags,
    Collection<InfoText.@NonNull Defined> receiptInfoTexts
) implements ProductOrigin, MasterDataObject<ProductReference>, Serializable {

  public Product {
    Objects.requireNonNull(reference);
    Objects.requireNonNull(commodityGroup);
    Objects.requireNonNull(assortment);
    Objects.requireNonNull(sector);
    // A null alternative sector falls back to the main sector, so callers can read
    // alternativeSector() without a null check.
    alternativeSector = Maybe.ofNullable(alternativeSector).orElse(sector);
    Objects.requireNonNull(prices);
    // List.copyOf throws on a null list or a null element and yields an unmodifiable list, so
    // later changes to the caller's list are not seen here.
    subProducts = List.copyOf(subProducts);
    Objects.requireNonNull(specialPrices);
    Objects.requireNonNull(descriptions);
    // Set.copyOf collapses duplicate entries and does not keep the input order, so code must not
    // rely on the order of these three collections.
    verificationRequirements = Set.copyOf(verificationRequirements);
    tags = Set.copyOf(tags);
    receiptInfoTexts = Set.copyOf(receiptInfoTexts);
  }

  /**
   * Builds a bare product that is not discountable and has no prices, subproducts, descriptions,
   * requirements, tags or info texts, so basePriceBy on it always yields empty.
   */
  public Product(ProductReference reference) {
    this(
        reference,
        MasterDataObjectReference.Creation.noneOf(CommodityGroupReference::new),
        MasterDataObjectReference.Creation.noneOf(AssortmentReference::new),
        new Sector(MasterDataObjectReference.Creation.noneOf(SectorReference::new)),
        new Sector(MasterDataObjectReference.Creation.noneOf(SectorReference::new)),
        false,
        false,
        ProductPriceList.EMPTY,
        List.of(),
        SpecialPriceList.EMPTY,
        ProductDescriptionList.EMPTY,
        List.of(),
        List.of(),
        List.of()
    );
  }

  @Override
  public Optional<@NonNull Decimal> basePriceBy(SaleBasePriceContext context) {
    // Picks the best matching price through ProductPriceList.findPriceBy and scales it by the
    // bundle quantity; for example a price of 2.50 with bundle quantity 6 gives 15.00, and no
    // matching price gives empty.
    return prices.findPriceBy(context)
        .map(context.bundleQuantity()::multiply);
  }

  @Override
  public Product product() {
    return this;
  }

  /**
   * Only OfProduct subproducts are expanded, each one recursively with its quantity multiplied by
   * baseQuantity; tag selections are dropped.
   */
  public Stream<Subproduct.@NonNull OfProduct> flattenSubProducts(Decimal baseQuantity) {
    return subProducts().stream()
        .flatMap(sub -> sub instanceof Subproduct.OfProduct normal
            ? normal.flatten(baseQuantity)
            : Stream.empty());
  }

}
