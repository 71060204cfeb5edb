/*
 * Expands a product's subproduct list into flat sale lines, recursing into each subproduct's own
 * subproducts. Entries of other types, entries without a product id, and products that cannot be
 * loaded or converted add nothing. Each product is resolved through the shared posNext cache with
 * a database fallback, converted with apiConverter, and turned into a sale whose quantity is the
 * entry quantity times the parent quantity.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.Product as ApiProduct
import cloud.apiv3.model.WithRevision

import java.math.BigDecimal

import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.utils.extensions.whenContains

fun List<ProductSubproduct>.toSales(
    pos: Pos,
    quantity: BigDecimal,
    indent: Int,
    sellerReference: ModelReference?,
    quantityOfSaleBundle: BigDecimal,
    posNext: PosNext,
): List<Sale> {
    val list = mutableListOf<Sale>()
    this.forEach { productSubproduct ->
        if (productSubproduct.type == ProductSubproduct.Type.PRODUCT) {
            val id = productSubproduct.product?.id
            val dao = Product.dao
            // Prefer the cached master data; a product loaded from the database is stored back into the cache
            val revision: WithRevision? =
                if (id != null) {
                    posNext.whenContains(ApiProduct::class) {
                        val cached =
                            if (posNext.objectsToCache.containsKey(ApiProduct::class)) {
                                posNext.objectsToCache[ApiProduct::class]?.getOrNull(id) as? ApiProduct
                            } else {
                                null
                            }
                        cached ?: dao.getById(id, posNext.masterDataDatabase).also {
                            if (posNext.objectsToCache.containsKey(ApiProduct::class) && it != null) {
                                posNext.objectsToCache[ApiProduct::class]?.put(id, it)
                            }
                        }
                    }
                } else {
                    null
                }
            (revision?.let { Product.apiConverter(it, posNext, false) } as Product?)?.let { product: Product ->
                val subQuant = (productSubproduct.quantity ?: BigDecimal.ONE) * quantity
                val sale =
                    product.toSale(
                        posNext = posNext,
                        quantity = subQuant,
                        indent = indent,
                        subSales = emptyList(),
                        quantityOfSaleBundle = quantityOfSaleBundle,
                        tags = product.tags,
                        seller = sellerReference,
                        activeSector = product.number,
                        useAlternativeSectors = pos.useAlternativeSector,
                        label = product.description,
                    )
                // Replaces the prices set by toSale with the entry's own prices, and a null indent
                // from toSale becomes 1.
                list += sale.copy(indent = (sale.indent ?: 1), prices = productSubproduct.prices)
                // Nested subproducts are appended right after their parent, one level deeper and
                // scaled by this entry's quantity, so the list stays in depth-first order.
                list += product.subproducts.toSales(pos, subQuant, indent + 1, sellerReference, quantityOfSaleBundle, posNext)
            }
        }
    }
    return list
}
