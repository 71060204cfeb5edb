package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * results has no default, so the key must be present even when its value is null.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
data class ServicePagePosTransactionSchema(
    @SerialName("Results")
    val results: Results?,
) {
    @Serializable
    @SerialName("Results")
    data class Results(
        @SerialName("Total")
        val total: Total,
    ) {
        /**
         * Each entry in discounts may be null.
         */
        @Serializable
        @SerialName("VoucherTransactions")
        data class VoucherTransactions(
            @SerialName("Discounts")
            val discounts: List<Discounts?>,
            @SerialName("Total")
            val total: Total,
        ) {
            /**
             * label, level and promotion may be absent or null and decode to null, while
             * receiptDiscount and value have no default, so decoding fails if either key is
             * missing.
             */
            @Serializable
            @SerialName("Discounts")
            data class Discounts(
                @SerialName("label")
                val label: String? = null,
                @SerialName("level")
                val level: Int? = null,
                @SerialName("promotion")
                val promotion: IdentifierSchema? = null,
                @SerialName("receiptDiscount")
                val receiptDiscount: Boolean,
                @SerialName("value")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val value: BigDecimal,
            )

            /**
             * All five amounts are required and decoded as BigDecimal through
             * KotlinBigDecimalSerializer; taxPayments may be absent, null, or hold null entries.
             */
            @Serializable
            @SerialName("Total")
            data class Total(
                @SerialName("base")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val base: BigDecimal,
                @SerialName("discount")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val discount: BigDecimal,
                @SerialName("gross")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val gross: BigDecimal,
                @SerialName("net")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val net: BigDecimal,
                @SerialName("tax")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val tax: BigDecimal,
                @SerialName("taxPayments")
                val taxPayments: List<TaxPayments?>? = null,
            )

        }
    }
}
