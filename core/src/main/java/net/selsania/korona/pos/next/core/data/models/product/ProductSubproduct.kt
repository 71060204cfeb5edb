/*
 * Models one sub-item of a product, either a product or a tag reference with an optional quantity
 * and its own prices, and converts it to and from the API v3 model and into the calculations
 * model. The `toSales` extension expands a list of these into sale lines. It resolves only PRODUCT
 * entries, reading the API product from a cache in `posNext.objectsToCache` when one exists for
 * `Product` and loading it otherwise. Each resolved product becomes a sale, followed by the
 * recursively expanded sales of its own subproducts, one indent deeper and with multiplied
 * quantities. The companion converters handle both directions, and `toCalculations` goes through
 * the API v3 form.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.WithRevision
import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.product.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.product.Subproduct
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.utils.extensions.whenContains

/**
 * Builds sales depth-first, so each product's sale is followed by the sales of its children.
 * Entries are skipped when their type is TAG or null, when they have no product id, or when no API
 * product is found. Quantities multiply down the tree: with quantity 2 and a subproduct quantity
 * of 3, the child sale gets 6, and a grandchild with quantity 2 gets 12.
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
                    // On a cache miss the product is loaded from the master data database. It is
                    // stored only if a cache map for `Product` exists and the load returned
                    // non-null, so a failed lookup is retried on the next call.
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
            // A result that is null or not an API `Product` skips this entry and all of its
            // children. The converter is called with `useFallback` set to false.
            val product = (revision as? cloud.apiv3.model.Product)?.let { Product.apiConverter(it, posNext, false) } ?: return@forEach
            // A missing quantity counts as one, so a subproduct with null quantity under quantity
            // 4 yields 4.
            val subproductQuantity = (subproduct.quantity ?: BigDecimal.ONE) * quantity
            // The built sale is then copied so that its indent falls back to 1 when `toSale` left
            // it null. Its `subPrices` carry this subproduct's own prices rather than the
            // product's.
            sales += product.toSale(
                posNext,
                subproductQuantity,
                indent = indent,
                productDescription = product.description(),
                putReference = product.number,
                sectorSelection = if (pos.useAlternativeSector) Sale.SectorSelection.ALTERNATIVE else Sale.SectorSelection.DEFAULT,
                sellerReference = sellerReference,
                parentQuantity = quantityOfSaleBundle,
                tags = product.tags,
            ).let { sale ->
                sale.copy(
                    indent = sale.indent ?: 1,
                    subPrices = subproduct.prices,
                )
            }
            // Children take `subproductQuantity` as their base quantity. `quantityOfSaleBundle` is
            // passed on unchanged, so every level shares the top-level bundle quantity.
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

/**
 * `type` selects whether `product` or `tag` is the meaningful reference. Every field has a
 * default, so payloads that omit fields still deserialize.
 */
@Serializable
data class ProductSubproduct(
    val prices: List<ProductPrice> = emptyList(),

    val product: ModelReference? = null,

    @Serializable(with = BigDecimalSerializer::class)
    val quantity: BigDecimal? = null,

    val tag: ModelReference? = null,

    val type: Type? = null

) : ToCalculationsConvertable<Subproduct>,
    ToApiv3Convertable<cloud.apiv3.model.ProductSubproduct>
{

    override fun toApiv3(): cloud.apiv3.model.ProductSubproduct =
        toApiv3(this)

    /**
     * The value is converted through its API v3 form, so calculations see exactly the fields that
     * `toApiv3` emits; `posNext` is not used on this path.
     */
    override suspend fun toCalculations(posNext: PosNext): Subproduct =
        toApiv3().toCalculations()

    /**
     * Maps one to one onto the API enum in both directions, so adding a constant requires a branch
     * in each `when` below.
     */
    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.ProductSubproduct.TypeEnum> {

        PRODUCT,
        TAG;

        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.ProductSubproduct.TypeEnum> =
            toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.ProductSubproduct.TypeEnum>() {
            override fun fromApiv3(input: cloud.apiv3.model.ProductSubproduct.TypeEnum, posNext: PosNext, useFallback: Boolean): Type =
                when (input) {
                    cloud.apiv3.model.ProductSubproduct.TypeEnum.PRODUCT -> PRODUCT
                    cloud.apiv3.model.ProductSubproduct.TypeEnum.TAG -> TAG
                }

            override fun toApiv3(input: Type): cloud.apiv3.model.ProductSubproduct.TypeEnum =
                when (input) {
                    PRODUCT -> cloud.apiv3.model.ProductSubproduct.TypeEnum.PRODUCT
                    TAG -> cloud.apiv3.model.ProductSubproduct.TypeEnum.TAG
                }

            override fun toApiv3Enum(input: Type): EnumWrapper<cloud.apiv3.model.ProductSubproduct.TypeEnum> {
                val output = toApiv3(input)
                // Wraps the single converted constant together with its name and the API enum
                // class.
                return EnumWrapper(output.name, arrayOf(output), cloud.apiv3.model.ProductSubproduct.TypeEnum::class)
            }
        }
    }

    companion object : Apiv3Converter<ProductSubproduct, cloud.apiv3.model.ProductSubproduct> {

        /**
         * A null prices list becomes empty, and prices without a value are dropped before
         * conversion. `quantity` is copied as is, so null stays null. `useFallback` is not passed
         * on to the nested converters.
         */
        override fun fromApiv3(input: cloud.apiv3.model.ProductSubproduct, posNext: PosNext, useFallback: Boolean): ProductSubproduct =
            ProductSubproduct(
                // prices without a value are skipped
                prices = input.prices?.filter { it.value != null }?.map { ProductPrice.fromApiv3(it, posNext) } ?: emptyList(),

                product = input.product?.let { ModelReference.fromApiv3(it, posNext) },

                quantity = input.quantity,

                tag = input.tag?.let { ModelReference.fromApiv3(it, posNext) },

                type = input.type?.let { Type.fromApiv3(it, posNext) }
            )

        /**
         * This is the inverse of `fromApiv3`, except that prices are always sent as a list. A null
         * prices list from the API therefore comes back as an empty list after a round trip.
         */
        override fun toApiv3(input: ProductSubproduct): cloud.apiv3.model.ProductSubproduct =
            cloud.apiv3.model.ProductSubproduct(
                prices = input.prices.map { it.toApiv3() },

                product = input.product?.toApiv3(),

                quantity = input.quantity,

                tag = input.tag?.toApiv3(),

                type = input.type?.toApiv3()
            )
    }
}
