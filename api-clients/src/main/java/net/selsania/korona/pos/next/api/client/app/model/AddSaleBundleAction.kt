package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * The serial name is the value in the "type" field that selects this class when an
 * InputActionResultSchemaInterface is decoded, so renaming the Kotlin class leaves the wire format
 * unchanged. Omitted optional fields decode as null.
 */
@SerialName(value = "AddSaleBundleAction")
@Serializable
@JsonClassDiscriminator(discriminator = "type")
data class AddSaleBundleAction (

    /* The Reference of the processContext or discountContext this entity belongs to. */
    val contextId: kotlin.String,

    /* External references for this Sale item. */
    val externalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,

    val infoTexts: kotlin.collections.List<InfoTextSchema>? = null,

    val manualDiscounts: kotlin.collections.List<ManualDiscountSchema>? = null,

    /* The total price for sale. Positive for normal sales and negative for returns. */
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val price: BigDecimal? = null,

    val productReference: ReferenceSchemaInterface,

    /* The quantity which has been sold. Positive for normal sales and negative for returns. */
    @Serializable(with = KotlinBigDecimalSerializer::class)
    val quantity: BigDecimal? = null,

    /* Code that must be recognized or entered by a cashier. */
    val recognitionCode: kotlin.String? = null,

    /* Whether the default sector is used or not. */
    val sectorSelection: AddSaleBundleAction.SectorSelectionEnum? = null,

    /* The reference of the seller entity associated with the Sale. */
    val sellerReference: ReferenceSchemaInterface? = null,

    /* The serial numbers of the sold products. */
    val serialNumbers: kotlin.collections.List<kotlin.String>? = null,

    /* The collection of subproduct selections. */
    val subProductSelections: kotlin.collections.List<SubproductInfoSchema>? = null,

    /* References of tags this sale belongs to. */
    val tagReferences: kotlin.collections.List<ReferenceSchemaInterface>? = null,

    val temporaryExternalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null
) : InputActionResultSchemaInterface {

    /**
     * Whether the default sector is used or not.
     * Values: ALTERNATIVE,DEFAULT
     */
    enum class SectorSelectionEnum {
        /**
         * Serial names fix the JSON strings, so the constants can be renamed freely. Under default
         * Json settings, any other string fails decoding.
         */
        @SerialName(value = "ALTERNATIVE") ALTERNATIVE, @SerialName(value = "DEFAULT") DEFAULT,
    }
}
