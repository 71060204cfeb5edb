/*
 * Converts an API subproduct into the calculation model's Subproduct, choosing a tag-based or a
 * product-based variant from its type. Missing fields become an empty reference, a zero quantity
 * or an empty price list, so a partly filled subproduct still converts.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.product

import cloud.apiv3.model.ProductPrice
import cloud.apiv3.model.ProductSubproduct
import java.math.BigDecimal
import net.selsania.korona.pos.calculations.apiv3.masterdata.orEmpty
import net.selsania.korona.pos.calculations.apiv3.masterdata.toProductReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.core.receipt.product.Subproduct
import net.selsania.korona.pos.calculations.core.receipt.product.createProduct
import net.selsania.korona.pos.calculations.core.receipt.product.createProductSubProduct
import net.selsania.korona.pos.calculations.core.receipt.product.createTagSubProduct

fun ProductSubproduct.toCalculations(): Subproduct {
    return when (type?.knownValue) {
        // Both a null type and a type whose knownValue is null land in this branch, so such
        // entries become tag subproducts.
        ProductSubproduct.TypeEnum.TAG, null -> createTagSubProduct(
            tag.orEmpty().toTagReference(),
            (quantity ?: BigDecimal.ZERO),
        )

        // Only product subproducts carry prices; each price goes through
        // ProductPrice.toCalculations, and a null price list becomes an empty list.
        ProductSubproduct.TypeEnum.PRODUCT -> createProductSubProduct(
            createProduct(product.orEmpty().toProductReference()),
            (quantity ?: BigDecimal.ZERO),
            prices?.map(ProductPrice::toCalculations) ?: emptyList(),
        )
    }
}
