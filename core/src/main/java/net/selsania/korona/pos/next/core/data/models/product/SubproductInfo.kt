/*
 * Describes one selected sub-product of a sale bundle and turns it into sale lines. Nested
 * selections are flattened first by collectSubProductSelectionsRecursively, which multiplies
 * quantities down the tree and records nesting depth. Each flattened entry can then be resolved
 * into a Sale by resolveAsAdditionalSalesForSaleBundle. That method looks up the product by id,
 * through the shared object cache and the master data database, or by number.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.store.dao.ProductDao
import java.math.BigDecimal
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Reference
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.findByCodeOrNumberOrNull
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * A null price or quantity means no override was given; every list and map defaults to empty.
 */
@Serializable
public data class SubproductInfo(
    val productReference: Reference,
    @Serializable(BigDecimalSerializer::class)
    val price: BigDecimal? = null,
    val infoTexts: List<InfoText> = emptyList(),
    @Serializable(BigDecimalSerializer::class)
    val quantity: BigDecimal? = null,
    val serialNumbers: List<String> = emptyList(),
    val temporaryExternalReferences: Map<String, String> = emptyMap(),
    val externalReferences: Map<String, String> = emptyMap(),
    val subProductSelections: List<SubproductInfo> = emptyList(),
    val fixedDiscounts: List<Discount> = emptyList(),
) {
    /**
     * Resolves the referenced product and builds a Sale for it. A product that cannot be resolved
     * throws PRODUCT_NOT_FOUND, and the bundle quantity is passed on as the parent quantity.
     */
    public fun resolveAsAdditionalSalesForSaleBundle(
        indent: Int,
        sellerReference: ModelReference?,
        quantityOfSaleBundle: BigDecimal,
        posNext: PosNext
    ): Sale {
        val product = when(productReference){
            is Reference.Id -> {
                val id = productReference.id
                val referenceConverter = Product
                val dao = referenceConverter.dao
                // The object cache holds one store per API model class, so the model class itself
                // is the lookup key.
                val cacheKey = cloud.apiv3.model.Product::class
                // Look in the per-type object cache first, then fall back to the master data database
                @Suppress("UNCHECKED_CAST")
                val cached = if (posNext.objectsToCache.containsKey(cacheKey)) {
                    posNext.objectsToCache[cacheKey]?.getOrNull(id) as? cloud.apiv3.model.Product
                } else {
                    null
                }
                // On a cache miss the row is read from the DAO and stored only if this type has a
                // cache and the row exists. A missing row throws GENERAL_ERROR naming the table.
                val revision = cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(cacheKey)) {
                        val storedCache = posNext.objectsToCache[cacheKey]
                        if (storedCache != null && computed != null) {
                            storedCache.put(id, computed)
                        }
                    }
                } ?: throw NextException("Entry with $id not found in table ${dao.tableName}", MessageKey.GENERAL_ERROR)
                referenceConverter.apiConverter(revision, posNext, false)
            }
            is Reference.Number -> ProductDao.findByCodeOrNumberOrNull(productReference.number, posNext)
        } ?: throw NextException("Product $productReference not found", MessageKey.PRODUCT_NOT_FOUND)
        // No quantity given means one unit.
        val productQuantity = quantity ?: BigDecimal.ONE

        return product.toSale(
            posNext = posNext,
            quantity = productQuantity,
            externalReferences = externalReferences,
            indent = indent,
            infoTexts = buildList { addAll(infoTexts) },
            productDescription = product.description,
            unitPrice = price,
            parentQuantity = quantityOfSaleBundle,
            putReference = when(productReference) {
                is Reference.Number -> productReference.number
                else -> product.number
            },
            sellerReference = sellerReference,
            serialNumbers = serialNumbers,
            temporaryExternalReferences = temporaryExternalReferences,
            fixedDiscounts = fixedDiscounts,
            tags = product.tags
        )
    }

    /**
     * Returns this entry first, then each child's entries depth-first, paired with nesting depth.
     * For example, parent quantity 2 and own quantity 3 give 6, and the children are scaled by 6.
     * A null own quantity takes 2.
     */
    public fun collectSubProductSelectionsRecursively(
        parentQuantity: BigDecimal,
        indent: Int
    ): List<Pair<SubproductInfo, Int>> = buildList {
        val quantity = (quantity?.multiply(parentQuantity)) ?: parentQuantity
        add(
            copy(
                price = price?.multiply(parentQuantity),
                quantity = quantity
            ) to indent
        )
        subProductSelections.forEach {
            addAll(it.collectSubProductSelectionsRecursively(quantity, indent + 1))
        }
    }
}
