package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The serial name only renames the descriptor; JSON keys still come from the property names. A
 * missing or null results list fails decoding.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
public class ServicePagePosTransactionSchema(
    public val results: List<Results>
) {
    /**
     * The nullable properties have no defaults, so under default Json settings each key must still
     * be present, though it may be null. A missing, null or malformed id, number or total fails
     * the whole page.
     */
    @Serializable
    @SerialName("Results")
    public class Results(
        public val bookingTime: Instant?,
        public val externalReferences: Map<String, String>?,
        public val id: UUID,
        public val infoTexts: List<InfoTextSchema>?,
        public val number: String,
        public val sales: List<Sales>?,
        public val temporaryExternalReferences: Map<String, String>?,
        public val total: Total
    ) {
        @Serializable
        @SerialName("Sales")
        public class Sales(
            public val id: UUID,
            public val total: Total
        ) {
            /**
             * Being a data class, equality and hashCode cover every field. The explicit serial
             * names on the last three properties keep their JSON keys if those properties are
             * renamed.
             */
            @Serializable
            @SerialName("AdditionalSales")
            public data class AdditionalSales(
                public val bookingTime: Instant,
                public val bundleQuantity: BigDecimal,
                public val commodityGroupReference: IdentifierSchema?,
                public val description: String?,
                public val discounts: List<Discounts>?,
                public val externalReferences: Map<String, String>?,
                public val generated: Boolean?,
                public val id: UUID,
                public val indent: Int,
                public val infoTexts: List<InfoTextSchema>?,
                public val itemSequenceReference: IdentifierSchema?,
                public val name: String,
                public val number: String,
                public val productReference: IdentifierSchema,
                public val quantity: BigDecimal,
                public val recognitionNumber: String?,
                public val returnOriginalReceiptReference: IdentifierSchema?,
                public val returnReason: String?,
                public val sectorSelectionReference: IdentifierSchema?,
                public val sellerReference: IdentifierSchema?,
                public val serialNumbers: List<String>?,
                public val specialPriceConfigurationReference: IdentifierSchema?,
                public val tags: List<String>?,
                @SerialName("temporaryExternalReferences")
                public val temporaryExternalReferences: Map<String, String>?,
                @SerialName("total")
                public val total: Total,
                @SerialName("unitPrice")
                public val unitPrice: UnitPrice
            )
        }
    }
}
