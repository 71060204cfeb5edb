package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Has no properties, so it encodes as an empty object. The nested classes carry the data.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema(
)

{

    /**
     * Every property lacks a default, so each key must appear in the input even when its value is
     * null. The properties are private, so their values can only be reached through serialization.
     */
    @Serializable
    @SerialName("Results")
    class Results(
        @SerialName("bookingTime")
        private val bookingTime: Instant?,
        @SerialName("externalReferences")
        private val externalReferences: Map<String, String>?,
        @SerialName("id")
        private val id: UUID,
        @SerialName("infoTexts")
        private val infoTexts: List<InfoTextSchema>?,
        @SerialName("number")
        private val number: String,
        @SerialName("temporaryExternalReferences")
        private val temporaryExternalReferences: Map<String, String>?,
        @SerialName("total")
        private val total: Total
    ) {
        /**
         * Both id and total are required. Like Results, the values are private and exposed only
         * through serialization.
         */
        @Serializable
        @SerialName("Sales")
        class Sales(
            @SerialName("id")
            private val id: UUID,
            @SerialName("total")
            private val total: Total
        ) {
        /**
         * Fields without a default (bookingTime, bundleQuantity, id, indent, name, number,
         * productReference, quantity, total, unitPrice) must be present or decoding fails; the
         * rest may be omitted and become null. BigDecimal has no built-in serializer, so the two
         * quantity fields need KotlinBigDecimalSerializer.
         */
        @Serializable
        @SerialName("Sale")
        data class Sale(
            @SerialName("bookingTime")
            val bookingTime: Instant,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("bundleQuantity")
            val bundleQuantity: BigDecimal,
            @SerialName("commodityGroupReference")
            val commodityGroupReference: IdentifierSchema? = null,
            @SerialName("description")
            val description: String? = null,
            @SerialName("discounts")
            val discounts: List<Discounts>? = null,
            @SerialName("externalReferences")
            val externalReferences: Map<String, String>? = null,
            @SerialName("generated")
            val generated: Boolean? = null,
            @SerialName("id")
            val id: UUID,
            @SerialName("indent")
            val indent: Int,
            @SerialName("infoTexts")
            val infoTexts: List<InfoTextSchema>? = null,
            @SerialName("itemSequenceReference")
            val itemSequenceReference: IdentifierSchema? = null,
            @SerialName("name")
            val name: String,
            @SerialName("number")
            val number: String,
            @SerialName("productReference")
            val productReference: IdentifierSchema,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName("quantity")
            val quantity: BigDecimal,
            @SerialName("recognitionNumber")
            val recognitionNumber: String? = null,
            @SerialName("returnOriginalReceiptReference")
            val returnOriginalReceiptReference: IdentifierSchema? = null,
            @SerialName("returnReason")
            val returnReason: String? = null,
            @SerialName("sectorSelectionReference")
            val sectorSelectionReference: IdentifierSchema? = null,
            @SerialName("sellerReference")
            val sellerReference: IdentifierSchema? = null,
            @SerialName("serialNumbers")
            val serialNumbers: List<String>? = null,
            @SerialName("specialPriceConfigurationReference")
            val specialPriceConfigurationReference: IdentifierSchema? = null,
            @SerialName("tags")
            val tags: List<String>? = null,
            @SerialName("temporaryExternalReferences")
            val temporaryExternalReferences: Map<String, String>? = null,
            @SerialName("total")
            val total: Total,
            @SerialName("unitPrice")
            val unitPrice: UnitPrice
        )
        }
    }


}
