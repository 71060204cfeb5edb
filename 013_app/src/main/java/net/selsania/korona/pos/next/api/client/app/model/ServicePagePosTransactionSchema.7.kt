package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {

    /**
     * These private properties are still encoded and decoded, because kotlinx.serialization covers
     * every primary-constructor property.
     */
    @Serializable
    @SerialName("Results")
    data class Results(
        private val currency: Currency,
        private val id: UUID,
        private val number: String
    ) {
        /**
         * Fields defaulting to null may be missing from the payload. The id, account, amount and
         * bookingTime fields are required. The amount field needs KotlinBigDecimalSerializer
         * because kotlinx.serialization has no built-in serializer for this BigDecimal.
         */
        @Serializable
        @SerialName("AccountTransactions")
        data class AccountTransactions(
            val account: IdentifierSchema,
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val amount: BigDecimal,
            val bookingTime: Instant,
            val description: String? = null,
            val externalReferences: Map<String, String>? = null,
            val id: UUID,
            val infoTexts: List<String>? = null,
            val serialNumbers: List<String>? = null,
            val temporaryExternalReferences: Map<String, String>? = null
        )

        @Serializable
        @SerialName("Currency")
        data class Currency(
            @SerialName("denominations")
            val denominations: List<Denominations>,
            @SerialName("id")
            val id: UUID,
            @SerialName("isoCode")
            val isoCode: String,
            @SerialName("name")
            val name: String,
            @SerialName("number")
            val number: String,
            @SerialName("symbol")
            val symbol: String
        )
    }
}
