package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Holds no properties and only groups the nested schemas. The serial name is fixed by the
 * annotation, so renaming the Kotlin class leaves the serialized name unchanged.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {
    /**
     * Decoding fails if id, number or total is missing. Absent maps and lists decode to null, not
     * to empty collections.
     */
    @Serializable
    @SerialName("Results")
    class Results(
        @Serializable(with = InstantIso8601Serializer::class)
        val bookingTime: Instant? = null,
        val externalReferences: Map<String, String>? = null,
        @Serializable(with = Serializer.Default::class)
        val id: UUID,
        val infoTexts: List<InfoTextSchema>? = null,
        val number: String,
        val temporaryExternalReferences: Map<String, String>? = null,
        val total: Total
    ) {

        /**
         * Results has no property of this type, so the nesting only scopes the name.
         */
        @Serializable
        @SerialName("Sales")
        class Sales(
            @Serializable(with = Serializer.Default::class)
            val id: UUID,
            val total: Total
        ) {

            /**
             * Unlike Results, bookingTime is required here. quantity and bundleQuantity are
             * decoded as BigDecimal through the custom serializer instead of as floating point.
             */
            @Serializable
            @SerialName("AdditionalSales")
            class AdditionalSales(
                @Serializable(with = InstantIso8601Serializer::class)
                val bookingTime: Instant,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val bundleQuantity: BigDecimal,
                val commodityGroupReference: IdentifierSchema? = null,
                val description: String? = null,
                val discounts: List<Discounts>? = null,
                val externalReferences: Map<String, String>? = null,
                val generated: Boolean? = null,
                @Serializable(with = Serializer.Default::class)
                val id: UUID,
                val indent: Int,
                val infoTexts: List<InfoTextSchema>? = null,
                val itemSequenceReference: IdentifierSchema? = null,
                val name: String,
                val number: String,
                val productReference: IdentifierSchema,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val quantity: BigDecimal,
                val recognitionNumber: String? = null,
                val returnOriginalReceiptReference: IdentifierSchema? = null,
                val returnReason: String? = null,
                val sectorSelectionReference: IdentifierSchema? = null,
                val sellerReference: IdentifierSchema? = null,
                val serialNumbers: List<String>? = null,
                val specialPriceConfigurationReference: IdentifierSchema? = null,
                val tags: List<String>? = null,
                val temporaryExternalReferences: Map<String, String>? = null,
                val total: Total,
                val unitPrice: UnitPrice
            ) {
            }
        }
    }

}
