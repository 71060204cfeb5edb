package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Decoding fails if "results" is missing. An empty list is accepted. The class-level SerialName
 * only names the descriptor; JSON keys still come from the property names.
 */
@Serializable
@SerialName(value = "ServicePagePosTransaction")
data class ServicePagePosTransactionSchema(

    @get:JvmName("getResults")
    public val results: List<Results>,

) {

    /**
     * Only id and total are required. The other properties default to null, so their keys may be
     * absent. Here voided is nullable, unlike in VoucherTransactions.
     */
    @Serializable
    @SerialName(value = "Results")
    public data class Results(

        @get:JvmName("getBookingTime")
        public val bookingTime: Instant? = null,

        @get:JvmName("getExternalReferences")
        public val externalReferences: Map<String, String>? = null,

        @get:JvmName("getId")
        public val id: UUID,

        @get:JvmName("getTemporaryExternalReferences")
        public val temporaryExternalReferences: Map<String, String>? = null,

        @get:JvmName("getTotal")
        public val total: Total,

        @get:JvmName("getVoided")
        public val voided: Boolean? = null,

    ) {

        /**
         * Everything except the two reference maps must be present, including voided. The amount
         * property is read and written through KotlinBigDecimalSerializer rather than a built-in
         * serializer.
         */
        @Serializable
        @SerialName(value = "VoucherTransactions")
        public data class VoucherTransactions(

            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName(value = "amount")
            @get:JvmName("getAmount")
            public val amount: BigDecimal,

            @SerialName(value = "bookingTime")
            @get:JvmName("getBookingTime")
            public val bookingTime: Instant,

            @SerialName(value = "discounts")
            @get:JvmName("getDiscounts")
            public val discounts: List<Discounts>,

            @SerialName(value = "externalReferences")
            @get:JvmName("getExternalReferences")
            public val externalReferences: Map<String, String>? = null,

            @SerialName(value = "id")
            @get:JvmName("getId")
            public val id: UUID,

            @SerialName(value = "temporaryExternalReferences")
            @get:JvmName("getTemporaryExternalReferences")
            public val temporaryExternalReferences: Map<String, String>? = null,

            @SerialName(value = "total")
            @get:JvmName("getTotal")
            public val total: Total,

            @SerialName(value = "type")
            @get:JvmName("getType")
            public val type: TypeEnum,

            @SerialName(value = "voided")
            @get:JvmName("getVoided")
            public val voided: Boolean,

            @SerialName(value = "voucher")
            @get:JvmName("getVoucher")
            public val voucher: IdentifierSchema,

        ) {

            @Suppress("enumEntryName")
            public enum class TypeEnum {

                /**
                 * Decoding matches "CREDIT" and "DEBIT" exactly, and any other string makes it
                 * fail.
                 */
                @SerialName(value = "CREDIT")
                CREDIT,

                @SerialName(value = "DEBIT")
                DEBIT,
            }
        }
    }
}
