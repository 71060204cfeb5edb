package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Holds no data itself; it only groups the nested serializable types under one serial name.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {

    /**
     * Decoding expects the JSON key "VoucherTransactions", and inside it the total under
     * "BuyerIsBusiness". Every Total amount is required and decoded with
     * KotlinBigDecimalSerializer; only taxPayments may be absent, and then defaults to null.
     */
    @Serializable
    @SerialName("Results")
    data class Results(
        @SerialName("VoucherTransactions")
        private val voucherTransactions: VoucherTransactions
    ) {
        // Voucher Transactions

        @Serializable
        @SerialName("VoucherTransactions")
        data class VoucherTransactions(
            @SerialName("BuyerIsBusiness")
            val total: Total
        ) {
            // Total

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
                @SerialName("net")
                val net: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val tax: BigDecimal,
                @SerialName("taxPayments")
                val taxPayments: List<TaxPayments>? = null
            ) {
            }
        }
    }
}
