package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * The serial name drops the Schema suffix, so renaming this class leaves its serial name
 * unchanged. Callers must handle null results.
 */
@Suppress("ktlint:standard:enum-entry-name-case", "ktlint:standard:function-naming")
@SerialName("ServicePagePosTransaction")
@Serializable
class ServicePagePosTransactionSchema(
    val results: Results?,
) {

    /**
     * payments may be null; total is required.
     */
    @SerialName("Results")
    @Serializable
    class Results(
        val payments: List<Payments>?,
        val total: Total,
    ) {

        /**
         * BigDecimal has no serializer of its own, so every amount names
         * KotlinBigDecimalSerializer, and removing that annotation stops compilation. Amounts stay
         * exact decimals without floating-point rounding.
         */
        @SerialName("Total")
        @Serializable
        data class Total(
            @Serializable(KotlinBigDecimalSerializer::class)
            val gross: BigDecimal,
            @Serializable(KotlinBigDecimalSerializer::class)
            val net: BigDecimal,
            @Serializable(KotlinBigDecimalSerializer::class)
            val tax: BigDecimal,
            val taxPayments: List<TaxPayments>,
        ) {

            @SerialName("TaxPayments")
            @Serializable
            data class TaxPayments(
                @Serializable(KotlinBigDecimalSerializer::class)
                @SerialName("amount")
                val amount: BigDecimal,
                @SerialName("included")
                val included: Boolean,
                @SerialName("salesTax")
                val salesTax: IdentifierSchema,
                @Serializable(KotlinBigDecimalSerializer::class)
                @SerialName("taxRate")
                val taxRate: BigDecimal,
            )
        }

        /**
         * bookingTime uses the kotlinx-datetime Instant serializer, which reads ISO-8601 strings.
         */
        @SerialName("VoucherTransactions")
        @Serializable
        class VoucherTransactions(
            @Serializable(KotlinBigDecimalSerializer::class)
            val amount: BigDecimal,
            val bookingTime: Instant,
            val discounts: List<Discounts>,
        )
    }
}
