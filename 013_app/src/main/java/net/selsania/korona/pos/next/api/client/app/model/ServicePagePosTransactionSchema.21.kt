package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * The serial name replaces the qualified class name in the descriptor, so moving or renaming the
 * class keeps it, but editing the string changes it.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {
    /**
     * Results, Sales and AdditionalSales have no properties; they only nest UnitPrice under this
     * path.
     */
    @Serializable
    @SerialName("Results")
    class Results {
        @Serializable
        @SerialName("Sales")
        class Sales {
            @Serializable
            @SerialName("AdditionalSales")
            class AdditionalSales {
                // Unit price amounts of an additional sale and, optionally, its tax payments.
                @Serializable
                @SerialName("UnitPrice")
                class UnitPrice(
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
                )
            }
        }
    }
}
