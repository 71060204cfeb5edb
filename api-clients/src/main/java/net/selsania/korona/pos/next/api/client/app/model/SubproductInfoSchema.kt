package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A data body representing line item information concerning a subproduct 
 *
 * @param externalReferences A mapping of product Ids and external references which should be persisted for the product.
 * @param infoTexts A set of informational texts to be added to the subproduct, e.g. an identification string provided by the customer 
 * @param price The price of the subproduct including all taxes. This value can differ from the price of the referenced product in case of price overriding operations.
 * @param productReference A unique reference to a sell- or coupon product.
 * @param quantity The quantity of the subproduct. Defaults to null.
 * @param serialNumbers A set of serial numbers to be associated to the subproduct. Defaults to null.
 * @param subProductSelections A list of nested subproducts to be added to the subproduct, e.g. optional ingredients for selected meats 
 * @param temporaryExternalReferences A mapping of product Ids and external references which should be applied on the product temporarily for the line item and will not be persisted.
 */
@Serializable
@SerialName(value = "SubproductInfo")

data class SubproductInfoSchema (

    /* A mapping of product Ids and external references which should be persisted for the product. */
    val externalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,

    /* A set of informational texts to be added to the subproduct, e.g. an identification string provided by the customer */
    val infoTexts: kotlin.collections.List<InfoTextSchema>? = null,

    /* The price of the subproduct including all taxes. This value can differ from the price of the referenced product in case of price overriding operations. */
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val price: BigDecimal? = null,

    val productReference: ReferenceSchemaInterface,

    /* The quantity of the subproduct. Defaults to null. */
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val quantity: BigDecimal? = null,

    /* A set of serial numbers to be associated to the subproduct. Defaults to null. */
    val serialNumbers: kotlin.collections.List<kotlin.String>? = null,

    /* A list of nested subproducts to be added to the subproduct, e.g. optional ingredients for selected meats */
    val subProductSelections: kotlin.collections.List<SubproductInfoSchema>? = null,

    /* A mapping of product Ids and external references which should be applied on the product temporarily for the line item and will not be persisted. */
    val temporaryExternalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null

)
