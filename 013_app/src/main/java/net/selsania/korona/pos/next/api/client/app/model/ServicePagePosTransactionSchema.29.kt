package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * This outer class holds no fields and only groups the nested schemas. Each SerialName replaces
 * the Kotlin class name in the serial descriptor.
 */
@Serializable @SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {

    /**
     * An absent payments field decodes as null. Total has no default, so a missing total is a
     * decoding error.
     */
    @Serializable @SerialName("Results")
    class Results(
        @SerialName("payments") val payments: List<Payments>? = null,
        @SerialName("total") val total: Total
    ) {

        @Serializable @SerialName("Sales")
        class Sales(
            @SerialName("total") val total: Total
        ) {

            @Serializable @SerialName("Sale")
            class Sale {
                @SerialName("UnitPrice")
                @Serializable
                class UnitPrice {

                    @Serializable
                    @SerialName("TaxPayments")
                    data class TaxPayments(
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        @SerialName("amount") val amount: BigDecimal,
                        @SerialName("included") val included: Boolean,
                        @SerialName("salesTax") val salesTax: IdentifierSchema,
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        @SerialName("taxRate") val taxRate: BigDecimal
                    )
                }
            }

            /**
             * Amounts go through KotlinBigDecimalSerializer, so decimal values stay exact instead
             * of being rounded through Double. Only taxPayments has a default, so a payload
             * missing any amount field fails to decode.
             */
            @Serializable @SerialName("Total")
            data class Total(
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("base") val base: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("discount") val discount: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("gross") val gross: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("net") val net: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                @SerialName("tax") val tax: BigDecimal,
                @SerialName("taxPayments") val taxPayments: List<TaxPayments>? = null
            )
        }
    }
}
