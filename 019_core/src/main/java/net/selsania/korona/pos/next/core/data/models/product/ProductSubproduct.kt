package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.WithRevision

import java.math.BigDecimal

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.utils.extensions.whenContains

/**
 * Flattens subproducts recursively into sales, each right after its parent. Only PRODUCT entries
 * produce sales, and quantities multiply down the levels.
 */
fun List<ProductSubproduct>.toSales(
    pos: Pos,
    quantity: BigDecimal,
    indent: Int,
    sellerReference: ModelReference?,
    quantityOfSaleBundle: BigDecimal,
    posNext: PosNext,
): List<Sale> {
    val sales = mutableListOf<Sale>()

    forEach { subproduct ->
        if (subproduct.type == ProductSubproduct.Type.PRODUCT) {
            val productId = subproduct.product?.id
            val dao = Product.dao
            val revision: WithRevision? = if (productId != null) {
                posNext.whenContains(cloud.apiv3.model.Product::class) {
                    // Use the cached API product if present, otherwise load it and store it in the cache
                    val cached = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Product::class)) {
                        posNext.objectsToCache[cloud.apiv3.model.Product::class]
                            ?.getOrNull(productId) as? cloud.apiv3.model.Product
                    } else {
                        null
                    }
                    // A product not found in the database is never cached, so each later lookup
                    // queries the database again.
                    cached ?: dao.getById(productId, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(cloud.apiv3.model.Product::class)) {
                            val storedCache = posNext.objectsToCache[cloud.apiv3.model.Product::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(productId, computed)
                            }
                        }
                    }
                }
            } else {
                null
            }
            // If the product cannot be loaded or converted, that entry and all its nested
            // subproducts are skipped.
            val product = revision?.let { Product.apiConverter(it, posNext, false) as Product? } ?: return@forEach
            // A missing quantity counts as one per parent unit. For example, 2 per bundle times 3
            // bundles gives 6.
            val subproductQuantity = (subproduct.quantity ?: BigDecimal.ONE) * quantity
            // The subproduct's own prices replace the product's prices, and indent falls back to 1
            // when toSale leaves it null.
            sales += product.toSale(
                posNext,
                subproductQuantity,
                indent = indent,
                discounts = emptyList(),
                description = product.description(),
                shortNumber = product.number,
                useAlternativeSector = pos.useAlternativeSector,
                sellerReference = sellerReference,
                quantityOfSaleBundle = quantityOfSaleBundle,
                tagsToAdd = product.tags,
            ).let { sale ->
                sale.copy(
                    indent = sale.indent ?: 1,
                    prices = subproduct.prices,
                )
            }
            // Nested subproducts are one level deeper and use the already multiplied quantity.
            sales += product.subproducts.toSales(
                pos = pos,
                quantity = subproductQuantity,
                indent = indent + 1,
                sellerReference = sellerReference,
                quantityOfSaleBundle = quantityOfSaleBundle,
                posNext = posNext,
            )
        }
    }
    return sales
}
