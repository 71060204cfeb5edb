/*
 * Builds Sale values through two inline overloads that differ only in how the product is given.
 * Both pass every argument to the Sale constructor in the same order and convert bundleQuantity
 * with toDecimal on the way. Only identifier, the product and bookingTime must be supplied. The
 * other arguments default to an empty code, an undefined base price, a quantity of one,
 * Discountable, the Default sector and Default taxation, and no manual tags.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.math.BigDecimal
import java.time.OffsetDateTime

import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting
import net.selsania.korona.pos.calculations.core.receipt.product.createProduct
import net.selsania.korona.pos.calculations.core.receipt.product.ProductOrigin
import net.selsania.korona.pos.calculations.core.receipt.tax.Taxation
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * Takes the product as a ready ProductOrigin and hands it to Sale unchanged, so a call using only
 * the required arguments gives a quantity of one.
 */
inline fun createSale(
    identifier: Any,
    productOrigin: ProductOrigin,
    productCode: String = "",
    basePrice: BasePrice = BasePrice.Undefined(),
    bundleQuantity: BigDecimal = BigDecimal.ONE,
    bookingTime: OffsetDateTime,
    discounting: Discounting = Discounting.Discountable(),
    sectorSelection: SectorSelection = SectorSelection.Default(),
    taxation: Taxation = Taxation.Default(),
    manualTags: Collection<TagReference> = emptyList()
) = Sale(
    identifier,
    productOrigin,
    productCode,
    basePrice,
    bundleQuantity.toDecimal(),
    bookingTime,
    discounting,
    sectorSelection,
    taxation,
    manualTags
)

/**
 * Has the same defaults as the ProductOrigin overload, but createProduct builds the product from
 * the reference before Sale is constructed.
 */
inline fun createSale(
    identifier: Any,
    productReference: ProductReference,
    productCode: String = "",
    basePrice: BasePrice = BasePrice.Undefined(),
    bundleQuantity: BigDecimal = BigDecimal.ONE,
    bookingTime: OffsetDateTime,
    discounting: Discounting = Discounting.Discountable(),
    sectorSelection: SectorSelection = SectorSelection.Default(),
    taxation: Taxation = Taxation.Default(),
    manualTags: Collection<TagReference> = emptyList()
) = Sale(
    identifier,
    createProduct(productReference),
    productCode,
    basePrice,
    bundleQuantity.toDecimal(),
    bookingTime,
    discounting,
    sectorSelection,
    taxation,
    manualTags
)
