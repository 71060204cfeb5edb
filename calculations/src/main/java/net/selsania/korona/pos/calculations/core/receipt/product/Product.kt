/*
 * Provides factory functions for Product. The full overload takes plain lists and wraps prices,
 * special prices and descriptions into ProductPriceList, SpecialPriceList and
 * ProductDescriptionList. It passes every other argument to the Product constructor unchanged. The
 * short overload passes only a reference.
 */
package net.selsania.korona.pos.calculations.core.receipt.product

import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.calculations.core.receipt.InfoText
import net.selsania.korona.pos.calculations.core.receipt.Sector
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPrice
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPriceList
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationRequirement

/**
 * Only the reference, commodity group, assortment and sector are required; the rest default to no
 * alternative sector, not discountable, no independent sub-article discounts and empty
 * collections. Arguments go to Product by position, so the two Boolean flags would be swapped
 * silently if Product's constructor order changed.
 */
fun createProduct(
    reference: ProductReference,
    commodityGroup: CommodityGroupReference,
    assortment: AssortmentReference,
    sector: Sector,
    alternativeSector: Sector? = null,
    discountable: Boolean = false,
    independentSubArticleDiscounts: Boolean = false,
    prices: List<ProductPrice> = emptyList(),
    subProducts: List<Subproduct> = emptyList(),
    specialPrices: List<SpecialPrice> = emptyList(),
    descriptions: List<ProductDescription> = emptyList(),
    verificationRequirements: Collection<VerificationRequirement<*>> = emptySet(),
    tags: Collection<TagReference> = emptySet(),
    receiptInfoTexts: Collection<InfoText.Defined> = emptyList()
) = Product(
    reference,
    commodityGroup,
    assortment,
    sector,
    alternativeSector,
    discountable,
    independentSubArticleDiscounts,
    ProductPriceList(prices),
    subProducts,
    SpecialPriceList(specialPrices),
    ProductDescriptionList(descriptions),
    verificationRequirements,
    tags,
    receiptInfoTexts
)

/**
 * Uses Product's single-argument constructor, so the other fields get whatever that constructor
 * sets, which are not necessarily the defaults of the overload above.
 */
fun createProduct(reference: ProductReference): Product {
    return Product(reference)
}
