package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema (

    @SerialName("Results")
    val results: Results,

) {

    @Serializable
    @SerialName("Results")
    class Results (

        @SerialName("Sales")
        val sales: Sales,

        @SerialName("Total")
        val total: Total,

    ) {

        /**
         * The list arrives under the singular key "Sale" while the property is named sales.
         */
        @Serializable
        @SerialName("Sales")
        class Sales (

            @SerialName("Sale")
            val sales: List<Sale>,

            @SerialName("Total")
            val total: Total,

        ) {

            @Serializable
            @SerialName("Sale")
            class Sale (

                @SerialName("Total")
                val total: Total
            ) {

                /**
                 * Amounts are decoded as BigDecimal through KotlinBigDecimalSerializer, not as
                 * Double. Only taxPayments may be absent and then stays null; every other field is
                 * required.
                 */
                @Serializable
                @SerialName("Total")
                data class Total (

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("base")
                    val base: BigDecimal,

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("discount")
                    val discount: BigDecimal,

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("gross")
                    val gross: BigDecimal,

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("net")
                    val net: BigDecimal,

                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("tax")
                    val tax: BigDecimal,

                    @SerialName("taxPayments")
                    val taxPayments: List<TaxPayments>? = null,
                )
            }

        }
    }
}
