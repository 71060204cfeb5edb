package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The class-level SerialName values name the serial descriptor, not a JSON key; each property's
 * SerialName sets its key.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
data class ServicePagePosTransactionSchema(
)
{
    /**
     * An absent "payments" key decodes as null, so null means missing and an empty list means sent
     * but empty.
     */
    @Serializable
    @SerialName("Results")
    data class Results(
        @SerialName("payments")
        val payments: List<Payments>? = null,
    ){
        @Serializable
        @SerialName("Sales")
        data class Sales(
        ){
            @Serializable
            @SerialName("AdditionalSales")
            data class AdditionalSales(
            ){
                @Serializable
                @SerialName("Total")
                data class Total(
                ){
                    /**
                     * All four fields lack defaults, so a payload missing any of them fails to
                     * decode. Amount and rate need the custom serializer because
                     * kotlinx.serialization has no built-in one for this BigDecimal type.
                     */
                    @Serializable
                    @SerialName("TaxPayments")
                    data class TaxPayments(
                        @SerialName("amount")
                        @Serializable(with = net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer::class)
                        val amount: BigDecimal,
                        @SerialName("included")
                        val included: Boolean,
                        @SerialName("salesTax")
                        val salesTax: IdentifierSchema,
                        @SerialName("taxRate")
                        @Serializable(with = net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer::class)
                        val taxRate: BigDecimal,
                    )
                }

                /**
                 * The five amounts are required; only "taxPayments" may be absent and then stays
                 * null.
                 */
                @Serializable
                @SerialName("UnitPrice")
                data class UnitPrice(
                    @SerialName("base")
                    @Serializable(with = net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer::class)
                    val base: BigDecimal,
                    @SerialName("discount")
                    @Serializable(with = net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer::class)
                    val discount: BigDecimal,
                    @SerialName("gross")
                    @Serializable(with = net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer::class)
                    val gross: BigDecimal,
                    @SerialName("net")
                    @Serializable(with = net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer::class)
                    val net: BigDecimal,
                    @SerialName("tax")
                    @Serializable(with = net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer::class)
                    val tax: BigDecimal,
                    @SerialName("taxPayments")
                    val taxPayments: List<TaxPayments>? = null,
                )
            }
        }
    }
}
