/*
 * Builds the two Subproduct variants: one selected by tag and one tied to a concrete product. Both
 * default the quantity to one and convert it with toDecimal.
 */
package net.selsania.korona.pos.calculations.core.receipt.product

import java.math.BigDecimal

import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.utils.money.toDecimal

fun createTagSubProduct(
    reference: TagReference,
    quantity: BigDecimal = BigDecimal.ONE
) = Subproduct.OfSelectionByTag(
    reference,
    quantity.toDecimal()
)

/**
 * The given prices are wrapped into this subproduct's own ProductPriceList, which is empty by
 * default.
 */
fun createProductSubProduct(
    product: Product,
    quantity: BigDecimal = BigDecimal.ONE,
    prices: List<ProductPrice> = emptyList()
) = Subproduct.OfProduct(
    product,
    quantity.toDecimal(),
    ProductPriceList(prices)
)
