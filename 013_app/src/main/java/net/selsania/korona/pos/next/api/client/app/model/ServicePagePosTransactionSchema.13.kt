package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Holds no fields and only groups the nested schemas. The serial names keep the serialized names
 * apart from the Kotlin class names.
 */
@Serializable
@SerialName(value = "ServicePagePosTransaction")
class ServicePagePosTransactionSchema {
    /**
     * Only the reference maps default to null and may be omitted. Payments has no default, so the
     * key is expected even when its value is null.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results(
        @SerialName(value = "currency") val currency: Currency,
        @SerialName(value = "externalReferences") val externalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,
        @SerialName(value = "id") val id: UUID,
        @SerialName(value = "payments") val payments: kotlin.collections.List<Payments>?,
        @SerialName(value = "temporaryExternalReferences") val temporaryExternalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,
    ) {

        /**
         * inputAmount uses KotlinBigDecimalSerializer because the multiplatform BigDecimal has no
         * built-in serializer. Currency and payment method are typed as IdentifierSchema here, not
         * Currency as in Results.
         */
        @Serializable
        @SerialName(value = "Payments")
        data class Payments(
            @SerialName(value = "currency") val currency: IdentifierSchema,
            @SerialName(value = "externalReferences") val externalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,
            @SerialName(value = "id") val id: UUID,
            @SerialName(value = "inputAmount")
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val inputAmount: BigDecimal,
            @SerialName(value = "paymentMethod") val paymentMethod: IdentifierSchema,
            @SerialName(value = "temporaryExternalReferences") val temporaryExternalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,
            @SerialName(value = "transactionTime") val transactionTime: Instant,
        )
    }
}
