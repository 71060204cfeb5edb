package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

// This file shows part of the class ServicePagePosTransactionSchema: the nested Results, Sales
// and AdditionalSales types with their fields and properties. Members used here and declared elsewhere:
//   class Discounts
//   class ManualDiscounts
//   class Total
//   class UnitPrice
//   class Sale

@Serializable
@SerialName("ServicePagePosTransaction")
data class ServicePagePosTransactionSchema(
    /* Array of returned resources */
    @SerialName("Results") val Results: List<Results>? = emptyList(),
    /* Offset of page */
    @SerialName("Offset") val Offset: Int? = null,
    /* Total count of the resources (may not be calculated if too expensive) */
    @SerialName("Count") val Count: Int? = null,
) {

    /**
     * The list fields default to an empty list only when the key is absent. An explicit JSON null
     * still decodes to null, so readers must handle both null and empty. id, number and total are
     * required.
     */
    @Serializable
    @SerialName("Results")
    data class Results(
        /* Time of booking the PosTransaction */
        @SerialName("bookingTime") val bookingTime: Instant? = null,
        /* PosTransaction external reference */
        @SerialName("externalReferences") val externalReferences: Map<String, String>? = null,
        /* UUID referencing the PosTransaction */
        @SerialName("id") val id: UUID,
        /* PosTransaction additional information */
        @SerialName("infoTexts") val infoTexts: List<InfoTextSchema>? = emptyList(),
        /* PosTransaction number */
        @SerialName("number") val number: String,
        /* PosTransaction with temporary external reference */
        @SerialName("temporaryExternalReferences") val temporaryExternalReferences: Map<String, String>? = null,
        @SerialName("total") val total: Total,
    ) {

        @Serializable
        @SerialName("Sales")
        data class Sales(
            /* Sales related to main Sale. Having a reference to the parent */
            val additionalSales: List<AdditionalSales>? = emptyList(),
            val additionalSalesVisibility: AdditionalSalesVisibilityEnum? = null,
            val id: UUID,
            val manualDiscounts: List<ManualDiscounts>? = null,
            val sale: Sale,
            val total: Total,
        ) {

            enum class AdditionalSalesVisibilityEnum {
                @SerialName("HIDDEN")
                HIDDEN,

                @SerialName("HIDE_PRICE")
                HIDE_PRICE,

                @SerialName("HIDE_QUANTITY_AND_PRICE")
                HIDE_QUANTITY_AND_PRICE,

                @SerialName("VISIBLE")
                VISIBLE,
            }

            /**
             * Only ten fields have no default: bookingTime, bundleQuantity, id, indent, name,
             * number, productReference, quantity, total and unitPrice. A payload missing any of
             * them fails to decode.
             */
            @Serializable
            @SerialName("AdditionalSales")
            data class AdditionalSales(
                /* Time when the sale booked. Format is ISO 8601 */
                @SerialName("bookingTime") val bookingTime: Instant,
                /* Quantity of bundle of products */
                @Serializable(with = KotlinBigDecimalSerializer::class) @SerialName("bundleQuantity") val bundleQuantity: BigDecimal,
                /* Custom reference identifierSchema model */
                @SerialName("commodityGroupReference") val commodityGroupReference: IdentifierSchema? = null,
                /* Sale description */
                @SerialName("description") val description: String? = null,
                /* List of receipt lines based on discounts configuration */
                @SerialName("discounts") val discounts: List<Discounts>? = null,
                /* Sale external reference */
                @SerialName("externalReferences") val externalReferences: Map<String, String>? = null,
                /* Flag if this sale belongs to a test mode */
                @SerialName("generated") val generated: Boolean? = null,
                /* UUID referencing the Sale */
                @SerialName("id") val id: UUID,
                /* Position in a parent products bundle */
                @SerialName("indent") val indent: Int,
                /* Sale additional information */
                @SerialName("infoTexts") val infoTexts: List<InfoTextSchema>? = null,
                /* Custom reference identifierSchema model */
                @SerialName("itemSequenceReference") val itemSequenceReference: IdentifierSchema? = null,
                /* Product name */
                @SerialName("name") val name: String,
                /* Product number */
                @SerialName("number") val number: String,
                /* Custom reference identifierSchema model */
                @SerialName("productReference") val productReference: IdentifierSchema,
                @Serializable(with = KotlinBigDecimalSerializer::class) @SerialName("quantity") val quantity: BigDecimal,
                /* Sales receipt recognition number */
                @SerialName("recognitionNumber") val recognitionNumber: String? = null,
                /* Custom reference identifierSchema model */
                @SerialName("returnOriginalReceiptReference") val returnOriginalReceiptReference: IdentifierSchema? = null,
                /* Return reason for a product */
                @SerialName("returnReason") val returnReason: String? = null,
                /* Custom reference identifierSchema model */
                @SerialName("sectorSelectionReference") val sectorSelectionReference: IdentifierSchema? = null,
                /* Custom reference identifierSchema model */
                @SerialName("sellerReference") val sellerReference: IdentifierSchema? = null,
                /* Product serial numbers */
                @SerialName("serialNumbers") val serialNumbers: List<String>? = null,
                /* Custom reference identifierSchema model */
                @SerialName("specialPriceConfigurationReference") val specialPriceConfigurationReference: IdentifierSchema? = null,
                /* Tag names list */
                @SerialName("tags") val tags: List<String>? = null,
                /* Sale with temporary external reference */
                @SerialName("temporaryExternalReferences") val temporaryExternalReferences: Map<String, String>? = null,
                @SerialName("total") val total: Total,
                @SerialName("unitPrice") val unitPrice: UnitPrice,
            )
        }
    }
}
