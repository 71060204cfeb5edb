package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * This SerialName sets the descriptor's serial name, not any JSON field key.
 */
@SerialName("ServicePagePosTransaction")
@Serializable
data class ServicePagePosTransactionSchema(
    val results: Results?,
) {
    @Serializable
    @SerialName("Results")
    data class Results(
        val payments: List<Payments>?,
    ) {
        @Serializable
        @SerialName("Sales")
        data class Sales(
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val amount: BigDecimal,
            val lineItems: List<LineItems>?,
            val receiver: IdentifierSchema?,
            val total: Total,
            val type: TypeStringSchema?,
        ) {
            /**
             * All five amounts are required BigDecimal values read through
             * KotlinBigDecimalSerializer. Only taxPayments has a default, so it alone may be
             * missing from the input.
             */
            @Serializable
            @SerialName("Total")
            data class Total(
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val base: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val discount: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val gross: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val net: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val tax: BigDecimal,
                val taxPayments: List<TaxPayments>? = null,
            ) {
                /**
                 * The explicit SerialName on each property pins the JSON keys, so renaming a
                 * Kotlin property here leaves the wire format unchanged.
                 */
                @Serializable
                @SerialName("TaxPayments")
                data class TaxPayments(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    val amount: BigDecimal,
                    @SerialName("included")
                    val included: Boolean,
                    @SerialName("salesTax")
                    val salesTax: IdentifierSchema,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("taxRate")
                    val taxRate: BigDecimal,
                )
            }
        }
    }
}
